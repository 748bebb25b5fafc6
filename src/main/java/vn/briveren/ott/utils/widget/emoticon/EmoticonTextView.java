/*
 * Every setText call passes through addEmoticons. It copies the text into a SpannableStringBuilder
 * and covers each occurrence of each known emoji code with an ImageSpan holding that code's
 * drawable. The characters stay in the text; only the way they are drawn changes.
 */
package vn.briveren.ott.utils.widget.emoticon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import vn.briveren.ott.component.EmoticonManager;
import vn.briveren.ott.model.others.EmoticonText;

/**
 * TextView that draws the app's emoji codes (EmoticonManager's simple emoji) as images sized to
 * the text. Codes without a drawable, and all text before EmoticonManager is registered, stay as
 * typed.
 */
public class EmoticonTextView extends TextView {

    public EmoticonTextView(Context context) {
        super(context);
    }

    public EmoticonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmoticonTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(addEmoticons(text), type);
    }

    private CharSequence addEmoticons(CharSequence text) {
        EmoticonManager manager = EmoticonManager.getInstance();
        // Empty text and a missing manager skip the work and keep the caller's text as given.
        if (TextUtils.isEmpty(text) || manager == null) {
            return text;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Searched as a String while spans go on the builder; both share the same indexes because
        // no characters are inserted.
        String plain = text.toString();
        // Images are 1.2 times the text size, so 20 px text gives 24 px images.
        int size = (int) (getTextSize() * 1.2f);
        for (EmoticonText emoticon : manager.getSimpleEmoji()) {
            String code = emoticon.getEmojiCode();
            if (TextUtils.isEmpty(code) || emoticon.getResourceId() == 0) {
                continue;
            }
            int index = plain.indexOf(code);
            while (index >= 0) {
                int end = index + code.length();
                // A range already covered by an image is left alone, so where codes overlap, the
                // one earlier in getSimpleEmoji wins.
                if (builder.getSpans(index, end, ImageSpan.class).length == 0) {
                    Drawable drawable = getResources().getDrawable(emoticon.getResourceId());
                    drawable.setBounds(0, 0, size, size);
                    builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), index, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The search resumes after the match, so repeated codes are all found and one
                // code's matches never overlap.
                index = plain.indexOf(code, end);
            }
        }
        return builder;
    }
}
