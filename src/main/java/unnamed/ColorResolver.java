/*
 * Looks up a color state list resource through the context, so its theme applies.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;

public class ColorResolver
{
    public static ColorStateList getColorStateList(Context context, int id)
    {
        return context.getColorStateList(id);
    }
}
