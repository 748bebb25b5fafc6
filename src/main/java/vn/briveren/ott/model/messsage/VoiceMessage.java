/*
 * Carries one voice clip between the protobuf CommModel.VoiceMessage and the app. convertFrom
 * builds the model from a received proto, and revertFrom builds the outgoing proto from a model.
 * Only name, size and duration go out, and url is filled only on the way in. Neither conversion
 * touches localPath or local, so callers set those for a recording being sent.
 */
package vn.briveren.ott.model.messsage;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.core.protobuf.comm.CommModel;

/**
 * Voice payload; duration is in milliseconds as recorded. A recording being sent is local and
 * plays from localPath; a received one plays from url, a full URL built like the photo URLs.
 */
public class VoiceMessage extends BaseMessage {

    private String name;
    private long size;
    private int duration;
    private String url;

    /*-- Internal data --*/
    private String localPath;
    /**
     * Stays false for every converted message, since convertFrom never sets it.
     */
    private boolean local = false;

    /**
     * Reads the image base URL from the current session on each call and joins it to the url with
     * a slash, so base B and url name n give B/n.
     */
    public static VoiceMessage convertFrom(CommModel.VoiceMessage from) {
        VoiceMessage voiceMessage = new VoiceMessage();
        voiceMessage.setName(from.getName());
        voiceMessage.setSize(from.getSize());
        voiceMessage.setDuration(from.getDuration());
        // A proto without url leaves url null.
        if (from.hasUrl()) {
            voiceMessage.setUrl(SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + from.getUrl());
        }
        return voiceMessage;
    }

    /**
     * A null argument is logged and gives an empty proto.
     */
    public static CommModel.VoiceMessage revertFrom(VoiceMessage from) {
        CommModel.VoiceMessage.Builder builder = CommModel.VoiceMessage.newBuilder();
        if (from != null) {
            // Protobuf builder setters reject null, so a null name is left unset instead of being
            // passed on.
            if (from.getName() != null) {
                builder.setName(from.getName());
            }
            builder.setSize(from.getSize());
            builder.setDuration(from.getDuration());
        } else {
            AppLog.tagApp().detailWarning("Null VoiceMessage");
        }
        return builder.build();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }
}
