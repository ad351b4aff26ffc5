package unnamed;

import android.app.Activity;

public class BaseActivity extends Activity
{
    // The state handed over to the next instance when the activity is recreated, e.g. on rotation.
    public Object retainState()
    {
        return null;
    }

    /**
     * Null when this is not a recreation or the previous instance retained nothing.
     */
    public Object getRetainedState()
    {
        return getLastNonConfigurationInstance();
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        return retainState();
    }
}
