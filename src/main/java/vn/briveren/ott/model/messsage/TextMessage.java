/*
 * Holds a text message body with its emoticon and link flags, and copies those three fields to and
 * from the protobuf TextMessage.
 */
package vn.briveren.ott.model.messsage;

import android.util.Log;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.core.protobuf.comm.CommModel;

public class TextMessage extends BaseMessage {

    /**
     * Defaults to an empty string, so a message built without setText still has non-null text.
     */
    private String text = "";
    private boolean hasEmoticon = false;
    private boolean hasLink = false;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isHasEmoticon() {
        return hasEmoticon;
    }

    public void setHasEmoticon(boolean hasEmoticon) {
        this.hasEmoticon = hasEmoticon;
    }

    public boolean isHasLink() {
        return hasLink;
    }

    public void setHasLink(boolean hasLink) {
        this.hasLink = hasLink;
    }

    /**
     * Copies the three fields as the protobuf getters return them, so fields absent on the wire
     * take the protobuf defaults of empty text and false.
     */
    public static TextMessage convertFrom(CommModel.TextMessage from) {
        Log.e("DEVTAG: textMSG: ", "OLD: " + from.getText());
        TextMessage textMessage = new TextMessage();
        textMessage.setText(from.getText());
        textMessage.setHasEmoticon(from.getHasEmoticon());
        textMessage.setHasLink(from.getHasLink());
        Log.e("DEVTAG: EDITMSG: ","hasLink: "+from.hasHasLink());
        return textMessage;
    }

    public static CommModel.TextMessage revertFrom(TextMessage from) {
        CommModel.TextMessage.Builder textBuilder = CommModel.TextMessage.newBuilder();
        // A null source yields a default protobuf TextMessage and a logged warning rather than an
        // exception.
        if (from != null) {
            textBuilder.setText(from.getText());
            textBuilder.setHasEmoticon(from.isHasEmoticon());
            textBuilder.setHasLink(from.isHasLink());
        } else {
            AppLog.tagApp().detailWarning("Null TextMessage");
        }
        return textBuilder.build();
    }
}
