/*
 * Builds or refreshes an Image from a CommModel.Image protobuf message. Its id and URL are
 * required, and every other field is copied only when the message carries it. The thumbnail path
 * is prefixed with the image base URL of the current session from SessionManager. The accessors
 * expose the copied values.
 */
package vn.briveren.ott.model.social;

import com.google.protobuf.ByteString;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.jalvaro.core.move.model.BaseModel;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class Image extends BaseModel {

    private String url;
    private String thumbNail;
    private int size;
    private int width, height;
    private ByteString postID;

    public Image(String id) {
        super(id);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbNail() {
        return thumbNail;
    }

    public void setThumbNail(String thumbNail) {
        this.thumbNail = thumbNail;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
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

    public ByteString getPostID() {
        return postID;
    }

    public void setPostID(ByteString postID) {
        this.postID = postID;
    }

    /**
     * Fills the given image, or a new one when image is null. It returns null and logs an error
     * when the message is null or lacks an id or URL. Optional fields absent from the message keep
     * whatever value a reused image already had.
     */
    public static Image copy(Image image, CommModel.Image commImage) {
        if (commImage == null) {
            AppLog.tagApp().detailError("Error Null: Image");
            return null;
        }
        if (!commImage.hasImageId() || !commImage.hasUrl()) {
            AppLog.tagApp().detailError("Error Null: Required");
            return null;
        }

        if (image == null) {
            // The new image's id is the protobuf image id run through ByteStringUtils.walaEncode,
            // so ids from this path are strings, not raw bytes.
            image = new Image(ByteStringUtils.walaEncode(commImage.getImageId()));
        }
        image.setUrl(commImage.getUrl());
        if (commImage.hasThumbNail()) {
            // The URL is stored as sent, but the thumbnail is joined to the session's base URL.
            // For base "B" and thumbnail "t.jpg" this gives "B/t.jpg". A session must already
            // exist when copy runs.
            image.setThumbNail(SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + commImage.getThumbNail());
        }

        if (commImage.hasSize()) {
            image.setSize(commImage.getSize());
        }
        if (commImage.hasWidth()) {
            image.setWidth(commImage.getWidth());
        }
        if (commImage.hasHeight()) {
            image.setHeight(commImage.getHeight());
        }
        if (commImage.hasPostId()) {
            image.setPostID(commImage.getPostId());
        }
        return image;
    }
}
