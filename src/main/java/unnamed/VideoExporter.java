/*
 * Turns a project's photo into a video of one repeated frame, encoded with jcodec on an AsyncTask
 * at FRAME_RATE frames per second. Callers set duration, resolution, logo choice and listener,
 * then call execute. Progress goes to the listener and to a ProgressDialog owned by the attached
 * activity: detach dismisses the dialog and drops the activity, attach takes a new one, and
 * showProgress rebuilds the dialog at the last percent, so an export can outlive a recreated
 * screen.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;

import org.jcodec.api.android.AndroidSequenceEncoder;

import java.io.File;
import java.io.IOException;

public class VideoExporter
{
    public static final int FRAME_RATE = 25;

    public interface ExportListener
    {
        void onStarted(int expectedByteCount);
        void onProgress(int percent);
        void onError(String message);
        void onSaved(File savedMovieFile);
    }

    private final ProjectConfig project;
    private Activity activity;
    private ProgressDialog dialog;
    private ExportListener listener;
    /**
     * percent keeps the last published progress so a dialog built after a screen change starts
     * from it.
     */
    private int duration, resolution, percent;
    private boolean withoutLogo, running;

    public VideoExporter(Activity activity, ProjectConfig project)
    {
        this.activity = activity;
        this.project = project;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public void setResolution(int resolution)
    {
        this.resolution = resolution;
    }

    public void setWithoutLogo(boolean withoutLogo)
    {
        this.withoutLogo = withoutLogo;
    }

    public void setListener(ExportListener listener)
    {
        this.listener = listener;
    }

    public boolean isRunning()
    {
        return running;
    }

    public void attach(Activity activity)
    {
        this.activity = activity;
    }

    public void detach()
    {
        // The dialog is dismissed before the old activity goes and nulled, so callbacks arriving
        // before the next showProgress skip it.
        if (dialog != null) dialog.dismiss();
        dialog = null;
        activity = null;
    }

    public void showProgress()
    {
        dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        dialog.setProgress(percent);
        dialog.show();
    }

    public void execute(final String path, final Bitmap logo)
    {
        running = true;
        showProgress();
        new AsyncTask<Void, Integer, Exception>()
        {
            @Override
            protected Exception doInBackground(Void... params)
            {
                try
                {
                    Bitmap frame = renderFrame(logo);
                    // Duration is in milliseconds: 2000 ms at 25 frames per second gives 50
                    // frames; under 40 ms gives 0 frames, so the loop never runs and never divides
                    // by zero.
                    int frames = duration * FRAME_RATE / 1000;
                    // Runs on the background thread, unlike the other callbacks; the estimate is
                    // 1.5 bytes per pixel per frame, e.g. 50 frames of 600x338 give 15,210,000.
                    listener.onStarted(frames * frame.getWidth() * frame.getHeight() * 3 / 2);
                    AndroidSequenceEncoder encoder = AndroidSequenceEncoder.createSequenceEncoder(new File(path), FRAME_RATE);
                    for (int i = 1; i <= frames; i++)
                    {
                        encoder.encodeImage(frame);
                        publishProgress(i * 100 / frames);
                    }
                    encoder.finish();
                    return null;
                }
                catch (Exception e)
                {
                    // Any failure, such as a missing folder or an unreadable photo, reaches
                    // onPostExecute as a message.
                    return e;
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values)
            {
                percent = values[0];
                if (dialog != null) dialog.setProgress(percent);
                listener.onProgress(percent);
            }

            @Override
            protected void onPostExecute(Exception error)
            {
                running = false;
                if (dialog != null) dialog.dismiss();
                if (error != null) listener.onError(error.getMessage());
                else listener.onSaved(new File(path));
            }
        }.execute();
    }

    // The photo scaled so that its longer side is the resolution, both sides even, with the logo
    // in the bottom-right corner unless it is left out.
    private Bitmap renderFrame(Bitmap logo) throws IOException
    {
        Bitmap photo = project.getPhoto();
        if (photo == null) throw new IOException("The photo of " + project.getName() + " cannot be read");
        int width = resolution, height = resolution;
        // The longer side becomes the resolution and the other keeps the aspect ratio: 1280x720 at
        // 600 gives 600 by round(337.5) = 338.
        if (project.getWidth() > project.getHeight()) height = Math.round((float) project.getHeight() / project.getWidth() * resolution);
        else width = Math.round((float) project.getWidth() / project.getHeight() * resolution);
        // Odd sides go up by one, as 4:2:0 video halves both dimensions for colour: 721x400 at 722
        // gives 401, then 402.
        if (width%2 != 0) width++;
        if (height%2 != 0) height++;

        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(photo, null, new Rect(0, 0, width, height), paint);
        if (!withoutLogo)
        {
            // The logo is a fifth of the frame width with its own aspect ratio, inset by a
            // fortieth of the width: at 600 wide, it is 120 px wide with a 15 px margin.
            int logoWidth = width / 5, logoHeight = logoWidth * logo.getHeight() / logo.getWidth(), margin = width / 40;
            canvas.drawBitmap(logo, null, new Rect(width - margin - logoWidth, height - margin - logoHeight,
                    width - margin, height - margin), paint);
        }
        return frame;
    }
}
