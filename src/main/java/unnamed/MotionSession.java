package unnamed;

import android.app.Activity;

public class MotionSession
{
    private static MotionSession instance;

    private int position;

    public static MotionSession getInstance()
    {
        if (instance == null) instance = new MotionSession();
        return instance;
    }

    // Ends the session the given edit screen (null when it is gone) was using.
    public static void release(Activity activity)
    {
        // The activity is not used; the next getInstance() builds a new session, so position
        // starts again at 0.
        instance = null;
    }

    public void reset()
    {
        position = 0;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }
}
