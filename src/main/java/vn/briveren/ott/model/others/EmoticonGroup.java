/*
 * Describes one group of emoticons: the group type is one of the five SIMPLE_* codes, shown with
 * either a local resource id or a URI icon. A sticker pack id is kept for groups that refer to a
 * sticker pack.
 */
package vn.briveren.ott.model.others;

public class EmoticonGroup {

    /**
     * Group type codes stored in groupType. The field starts at 0, so a group whose type is never
     * set counts as SIMPLE_EMOJI.
     */
    public static final int SIMPLE_EMOJI = 0;
    public static final int SIMPLE_TEXT = 1;
    public static final int SIMPLE_STICKER_RECENT = 2;//for recent sticker
    public static final int SIMPLE_STICKER_DEFAULT = 3;
    public static final int SIMPLE_STICKER = 4;

    private int groupType = 0;
    private int iconResourceId = 0;
    private String iconResourceURI;
    /**
     * Only meaningful for sticker groups; it defaults to 0 until set.
     */
    private long stickerPackId;//for referent sticker

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public void setIconResourceId(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    public String getIconResourceURI() {
        return iconResourceURI;
    }

    public void setIconResourceURI(String iconResourceURI) {
        this.iconResourceURI = iconResourceURI;
    }

    public long getStickerPackId() {
        return stickerPackId;
    }

    public void setStickerPackId(long stickerPackId) {
        this.stickerPackId = stickerPackId;
    }
}
