/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package pk.brivolia.aldermin;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "pk.brivolia.aldermin.permission.C2D_MESSAGE";
    }
}
