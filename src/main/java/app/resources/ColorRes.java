/*
 * Maps eight color names to int identifiers; the fields are static but not final, so any code can
 * reassign them at runtime.
 */
package app.resources;

public abstract class ColorRes {
    public static int blue = 2131034145;
    public static int colorAccent = 2131034164;
    public static int colorPrimary = 2131034165;
    public static int colorPrimaryDark = 2131034166;
    public static int frame = 2131034224;
    public static int offColor = 2131034883;
    public static int onColor = 2131034884;
    public static int white = 2131034907;
}
