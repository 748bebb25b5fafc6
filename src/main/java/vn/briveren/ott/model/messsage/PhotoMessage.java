package vn.briveren.ott.model.messsage;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.core.protobuf.comm.CommModel;

/**
 * Photo payload. A photo being sent is local: it is shown from localPath until the upload reply
 * replaces the message with the server copy, whose url and thumbnail are full URLs (the session
 * image base URL, a slash, then the name the server sent, as for social images).
 */
public class PhotoMessage extends BaseMessage {

    private String name;
    private long size;
    private int width;
    private int height;
    private String url;
    private String thumbnail;

    /*-- Internal data --*/
    private String localPath;
    private boolean local = false;

    public static PhotoMessage convertFrom(CommModel.PhotoMessage from) {
        PhotoMessage photoMessage = new PhotoMessage();
        photoMessage.setName(from.getName());
        photoMessage.setSize(from.getSize());
        photoMessage.setWidth(from.getWidth());
        photoMessage.setHeight(from.getHeight());
        String base = SessionManager.getInstance().getSession().getImageBaseUrl();
        if (from.hasUrl()) {
            photoMessage.setUrl(base + "/" + from.getUrl());
        }
        if (from.hasThumbnail()) {
            photoMessage.setThumbnail(base + "/" + from.getThumbnail());
        }
        return photoMessage;
    }

    /**
     * Only what the server needs to know about the upload: name, size and display size. A null
     * argument is logged and gives an empty proto.
     */
    public static CommModel.PhotoMessage revertFrom(PhotoMessage from) {
        CommModel.PhotoMessage.Builder builder = CommModel.PhotoMessage.newBuilder();
        if (from != null) {
            if (from.getName() != null) {
                builder.setName(from.getName());
            }
            builder.setSize(from.getSize());
            builder.setWidth(from.getWidth());
            builder.setHeight(from.getHeight());
        } else {
            AppLog.tagApp().detailWarning("Null PhotoMessage");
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

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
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
