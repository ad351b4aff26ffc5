package unnamed;

import android.app.Activity;

public class ProLicense
{
    private static ProLicense instance;

    private int logoRemovals;

    public static void init(Activity activity)
    {
        instance = new ProLicense();
    }

    public static ProLicense getInstance()
    {
        // Null until init() runs, and again after release().
        return instance;
    }

    // Reads from the store how many logo removals are owned.
    public void refresh()
    {
        logoRemovals = AppStore.getOwnedLogoRemovals();
    }

    public boolean canRemoveLogo()
    {
        // With no owned removals the logo must stay.
        return logoRemovals > 0;
    }

    public void useLogoRemoval()
    {
        AppStore.consumeLogoRemoval();
        // Re-reads the count so canRemoveLogo() reflects the removal just consumed.
        refresh();
    }

    // A purchase may have come in while the screen was paused.
    public void resume(Activity activity)
    {
        refresh();
    }

    public void pause(Activity activity)
    {
    }

    public void release(Activity activity)
    {
        instance = null;
    }
}
