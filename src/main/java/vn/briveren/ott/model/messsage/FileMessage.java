package vn.briveren.ott.model.messsage;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.core.protobuf.comm.CommModel;

/**
 * File payload. The type travels as its ordinal (also in the forward screen's "file_type"
 * extra, whose icons follow this order), so the constants must keep their order. A received
 * file's url is a full URL built like the photo URLs.
 */
public class FileMessage extends BaseMessage {

    public enum Type {
        DEFAULT, IMAGE, PDF, EXCEL, WORD, ZIP
    }

    private String name;
    private long size;
    private Type type;
    private String url;
    private String mimeType;

    /*-- Internal data --*/
    private String localPath;
    private boolean local = false;

    /**
     * An unknown type number gives DEFAULT.
     */
    public static FileMessage convertFrom(CommModel.FileMessage from) {
        FileMessage fileMessage = new FileMessage();
        fileMessage.setName(from.getName());
        fileMessage.setSize(from.getSize());
        int type = from.getType();
        fileMessage.setType(type >= 0 && type < Type.values().length ? Type.values()[type] : Type.DEFAULT);
        if (from.hasUrl()) {
            fileMessage.setUrl(SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + from.getUrl());
        }
        if (from.hasMimeType()) {
            fileMessage.setMimeType(from.getMimeType());
        }
        return fileMessage;
    }

    /**
     * A null argument is logged and gives an empty proto.
     */
    public static CommModel.FileMessage revertFrom(FileMessage from) {
        CommModel.FileMessage.Builder builder = CommModel.FileMessage.newBuilder();
        if (from != null) {
            if (from.getName() != null) {
                builder.setName(from.getName());
            }
            builder.setSize(from.getSize());
            if (from.getType() != null) {
                builder.setType(from.getType().ordinal());
            }
            if (from.getMimeType() != null) {
                builder.setMimeType(from.getMimeType());
            }
        } else {
            AppLog.tagApp().detailWarning("Null FileMessage");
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

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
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
