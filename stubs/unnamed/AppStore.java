// Stand-in for the app store, which is not here: it answers unpaid; only a test's own grant adds logo removals.
package unnamed;

public class AppStore
{
    private static int ownedLogoRemovals;

    public static int getOwnedLogoRemovals()
    {
        return ownedLogoRemovals;
    }

    public static void consumeLogoRemoval()
    {
        if (ownedLogoRemovals > 0) ownedLogoRemovals--;
    }

    public static void grantLogoRemovals(int count)
    {
        ownedLogoRemovals += count;
    }
}
