/*
 * Applies a color state list as a view's background tint, replacing any tint set before.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.view.View;

public class ViewTintHelper
{
    public static void setBackgroundTintList(View view, ColorStateList colorStateList)
    {
        view.setBackgroundTintList(colorStateList);
    }
}
