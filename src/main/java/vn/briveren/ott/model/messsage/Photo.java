package vn.briveren.ott.model.messsage;

/**
 * One photo entry of a Google Places result (LocationFragment), with its size, reference and
 * HTML attributions.
 */
public class Photo {
    private int mWidth;
    private int mHeight;
    private String mPhotoReference = "";
    private Attribution[] mAttributions = new Attribution[0];

    public void setmWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public void setmHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public String getmPhotoReference() {
        return mPhotoReference;
    }

    public void setmPhotoReference(String mPhotoReference) {
        this.mPhotoReference = mPhotoReference;
    }

    public void setmAttributions(Attribution[] mAttributions) {
        this.mAttributions = mAttributions;
    }
}
