/*
 * Holds one emoticon entry as plain data: an emoji file name and code, a text form, and an int
 * resource id. All four are set and read only through the accessors, and the three strings stay
 * null until set.
 */
package vn.briveren.ott.model.others;

public class EmoticonText {

    private String emojiFileName;
    private String emojiCode;
    private String simpleText;
    private int resourceId;

    public String getEmojiFileName() {
        return emojiFileName;
    }

    public void setEmojiFileName(String emojiFileName) {
        this.emojiFileName = emojiFileName;
    }

    public String getEmojiCode() {
        return emojiCode;
    }

    public void setEmojiCode(String emojiCode) {
        this.emojiCode = emojiCode;
    }

    public String getSimpleText() {
        return simpleText;
    }

    public void setSimpleText(String simpleText) {
        this.simpleText = simpleText;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

}
