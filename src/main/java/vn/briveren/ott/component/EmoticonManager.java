/*
 * Builds lookup tables of emoji and of text smileys from string-array resources. initialize starts
 * the emoji build on a thread pool. Each emoji getter also calls the same synchronized builder, so
 * a caller that arrives early either waits for the background build or does it itself. The null
 * check makes the build run only once. Emoji are kept as a list, as a map keyed by code and as a
 * radix tree keyed by code. Text smileys are built lazily by getSimpleText.
 */
package vn.briveren.ott.component;

import android.content.Context;
import android.content.res.Resources;

import com.google.common.base.Splitter;

import ds.tree.RadixTreeImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.briveren.ott.R;
import vn.briveren.ott.model.others.EmoticonText;
import vn.jalvaro.core.move.Component;
import vn.jalvaro.core.move.asynchronous.InAppTask;

public class EmoticonManager extends Component {

    /**
     * Stays null until the emoji build has run, and this null state is the check that prevents a
     * second build.
     */
    private RadixTreeImpl<EmoticonText> simpleEmojiRadixTree = null;
    private HashMap<String, EmoticonText> mapEmojiCode = null;
    private ArrayList<EmoticonText> simpleEmoji = null;

    private HashMap<String, EmoticonText> mapTextCode = null;
    private ArrayList<EmoticonText> simpleText = null;

    private Resources mResources;
    private Context context;

    public EmoticonManager(Context context) {
        this.mResources = context.getResources();
        this.context = context;
    }

    public static EmoticonManager getInstance() {
        return getInstance(EmoticonManager.class);
    }

    @Override
    protected void initialize() {
        initSmileEmojiAsyn();
    }

    @Override
    protected void start() {

    }

    @Override
    protected void stop() {

    }

    private synchronized void initSmileText() {
        // Each string serves as both the code and the text of its entry. A repeated string keeps a
        // single map entry but appears twice in the list.
        if (mapTextCode == null) {
            mapTextCode = new HashMap<>();
            simpleText = new ArrayList<>();

            String[] code_smiley_texts = mResources.getStringArray(R.array.simple_smiley_texts);
            for (String emoticonText : code_smiley_texts) {
                EmoticonText temp = new EmoticonText();
                temp.setEmojiCode(emoticonText);
                temp.setSimpleText(emoticonText);
                mapTextCode.put(emoticonText, temp);
                simpleText.add(temp);
            }
        }
    }

    public synchronized void initSmileEmojiAsyn() {
        InAppTask<Void, Void, Void> inAppTask = new InAppTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                initSmileEmoji();
                return null;
            }
        };
        // The synchronized here only covers scheduling the task. The build itself takes the lock
        // on this object inside initSmileEmoji.
        inAppTask.executeOnExecutor(InAppTask.THREAD_POOL_EXECUTOR);
    }

    private synchronized void initSmileEmoji() {
        if (simpleEmojiRadixTree == null) {
            simpleEmojiRadixTree = new RadixTreeImpl<>();
            mapEmojiCode = new HashMap<>();
            simpleEmoji = new ArrayList<>();

            String[] code_emoji = mResources.getStringArray(R.array.simple_emoji_code);
            String[] file_emoji = mResources.getStringArray(R.array.simple_emoji_filename);

            // The code array and the file-name array are paired by index, so extra entries in the
            // longer one are ignored.
            int length = Math.min(code_emoji.length, file_emoji.length);
            for (int i = 0; i < length; i++) {
                EmoticonText temp = new EmoticonText();
                temp.setEmojiCode(code_emoji[i]);
                temp.setEmojiFileName(file_emoji[i]);

                // Drawable name is the file name without its extension
                List<String> infoEmoji = Splitter.on(".").splitToList(file_emoji[i]);
                // Takes the text before the first dot and looks it up as a drawable in this
                // package. For example, "smile.png" gives "smile". getIdentifier returns 0 when no
                // drawable has that name.
                int resId = mResources.getIdentifier(infoEmoji.get(0), "drawable", context.getPackageName());
                temp.setResourceId(resId);

                /// Save to list
                mapEmojiCode.put(temp.getEmojiCode(), temp);
                simpleEmojiRadixTree.insert(temp.getEmojiCode(), temp);
                simpleEmoji.add(temp);
            }
        }
    }

    public ArrayList<EmoticonText> getSimpleEmoji() {
        initSmileEmoji();
        return simpleEmoji;
    }

    public RadixTreeImpl<EmoticonText> getSimpleEmojiRadixTree() {
        initSmileEmoji();
        return simpleEmojiRadixTree;
    }

    public HashMap<String, EmoticonText> getMapEmojiCode() {
        initSmileEmoji();
        return mapEmojiCode;
    }

    public ArrayList<EmoticonText> getSimpleText() {
        initSmileText();
        return simpleText;
    }

}
