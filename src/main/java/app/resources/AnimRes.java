/*
 * Holds one reassignable static int identifier that code reads by name.
 */
package app.resources;

public abstract class AnimRes {
    public static int filter_slide_right = 2130771996;
}
