/*
 * Shows the app's simple emoji in a grid and passes taps on the chat action listener from the base
 * class. onCreateView builds the grid and the delete key, and onActivityCreated then fills the
 * grid, so the adapter is set only once the view exists. When mChatActionListener is null, both
 * emoji taps and the delete key are ignored. getScrollableView hands the grid to the base class.
 */
package vn.briveren.ott.view.fragment.chat.emoticon;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.briveren.ott.R;
import vn.briveren.ott.component.EmoticonManager;
import vn.briveren.ott.model.emoji.Emojicon;
import vn.briveren.ott.model.others.EmoticonText;
import vn.briveren.ott.view.fragment.chat.features.BaseMoreFeatureFragment;

/**
 * Grid of the app's emoji (EmoticonManager's simple emoji): a tap inserts the emoji's code into
 * the message box through onChooseEmoticon, the delete key removes the character before the caret.
 */
public class EmojiFragment extends BaseMoreFeatureFragment {

    private GridView mGridView;

    public static EmojiFragment newInstance() {
        return new EmojiFragment();
    }

    public EmojiFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emoji_grid, container, false);
        mGridView = (GridView) view.findViewById(R.id.emoji_grid);
        view.findViewById(R.id.emoji_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChatActionListener != null) {
                    mChatActionListener.onDeleteKeyPressed();
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EmoticonManager manager = EmoticonManager.getInstance();
        // Without an EmoticonManager the grid gets an empty list, so it shows nothing and no taps
        // can occur.
        final ArrayList<EmoticonText> emoji = manager != null ? manager.getSimpleEmoji() : new ArrayList<EmoticonText>();
        mGridView.setAdapter(new EmojiAdapter(emoji));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mChatActionListener != null) {
                    // The listener reads the same list the adapter shows, so a position maps to
                    // the emoji drawn in that cell.
                    mChatActionListener.onChooseEmoticon(new Emojicon(emoji.get(position).getEmojiCode()));
                }
            }
        });
    }

    @Override
    public View getScrollableView() {
        return mGridView;
    }

    /**
     * Shows each emoji's drawable, or its code when it has none.
     */
    private static class EmojiAdapter extends BaseAdapter {
        private final ArrayList<EmoticonText> emoji;

        EmojiAdapter(ArrayList<EmoticonText> emoji) {
            this.emoji = emoji;
        }

        @Override
        public int getCount() {
            return emoji.size();
        }

        @Override
        public EmoticonText getItem(int position) {
            return emoji.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view kinds, image cells and text cells, keep recycling from giving an ImageView
            // to a text emoji or the reverse.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is an emoji with a drawable, type 1 one shown by its code.
            return emoji.get(position).getResourceId() != 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EmoticonText item = emoji.get(position);
            // Cells are 40 dp square, converted to pixels, e.g. 80 px on a screen of density 2.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    parent.getResources().getDisplayMetrics());
            if (item.getResourceId() != 0) {
                // A recycled view is reused only when it is an ImageView; otherwise a new one is
                // made.
                ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
                image.setLayoutParams(new AbsListView.LayoutParams(size, size));
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                image.setImageResource(item.getResourceId());
                return image;
            }
            // The same reuse rule holds for text cells: only a recycled TextView is taken.
            TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            text.setLayoutParams(new AbsListView.LayoutParams(size, size));
            text.setGravity(Gravity.CENTER);
            // With no drawable, the emoji's code itself is the cell's text.
            text.setText(item.getEmojiCode());
            return text;
        }
    }
}
