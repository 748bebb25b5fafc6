package vn.jalvaro.core.move.cache.image.textDrawable;

import android.content.Context;

import vn.briveren.ott.utils.widget.WalaImageView;
import vn.jalvaro.core.move.utilities.DrawableUtils;

/**
 * Shows an initials avatar (a text drawable) for a contact without a picture.
 */
public class TextDrawableLoader {

    private final Context context;

    public TextDrawableLoader(Context context) {
        this.context = context;
    }

    /**
     * A phone number shows its first digits, a name its first letter.
     */
    public void displayTextDrawable(WalaImageView view, int position, String text, boolean isPhoneNumber) {
        if (view == null || text == null || text.isEmpty()) {
            return;
        }
        view.setImageDrawable(isPhoneNumber ? DrawableUtils.generalAvatarWithPhone(text) : DrawableUtils.generalAvatarWithName(text));
    }
}
