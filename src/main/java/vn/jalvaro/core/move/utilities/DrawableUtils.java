/*
 * Builds round letter avatars, coloured by the Material palette according to the given string.
 */
package vn.jalvaro.core.move.utilities;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

public class DrawableUtils {
    /**
     * Uses the upper-cased first character. Null gives null, and an empty name throws from
     * charAt(0).
     */
    public static TextDrawable generalAvatarWithName(String name)
    {
        if (name == null)
        {
            return null;
        }

        TextDrawable drawable = TextDrawable.builder()
                .round().build(String.valueOf(name.charAt(0)).toUpperCase(), ColorGenerator.MATERIAL.getColor(name));
        return drawable;
    }

    /**
     * Shows the first three characters, or only the first if the phone is shorter than 3 ("12"
     * gives "1"). An empty string throws.
     */
    public static TextDrawable generalAvatarWithPhone(String phone)
    {
        if (phone == null)
        {
            return null;
        }
        TextDrawable drawable = TextDrawable.builder()
                .round().build(
                        phone.length() < 3 ? String.valueOf(phone.substring(0, 1)) : String.valueOf(phone.substring(0, 3)),
                        ColorGenerator.MATERIAL.getColor(phone));
        return drawable;
    }
}
