/*
 * Holds one string resource id as a public mutable static, copied from the generated R class when
 * the class is initialised.
 */
package app.resources;

import com.app.nightmode.darkmode.R;

/**
 * String ids, in the manner of the other holders here: public, non-final statics. Unlike them it
 * keeps no fixed number; each field is read from the generated R, so it always names the string
 * that res/values/strings.xml defines.
 */
public abstract class StringIds {
    public static int please_write_something = R.string.please_write_something;
}
