/*
 * Static helpers for colors, the app's folders on external storage, media indexing and opening the
 * pro version's web page.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.Obsavio.VirtualMotionPic_PhotoMotion.R;

import java.io.File;

public class FileUtils
{
    public static int getColor(Context context, int id)
    {
        return context.getColor(id);
    }

    public static File getFolder(String name)
    {
        // Folders sit directly under the external storage root; mkdirs returns false when the
        // folder already exists, and its result is ignored, so an existing folder is simply
        // reused.
        File folder = new File(Environment.getExternalStorageDirectory(), name);
        folder.mkdirs();
        return folder;
    }

    public static void addToGallery(Context context, File file)
    {
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
    }

    public static void openProVersion(Activity activity)
    {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.pro_version_url))));
    }
}
