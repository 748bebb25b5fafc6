package vn.briveren.ott.model.messsage;

/**
 * One nearby place of a Google Places result (LocationFragment). Latitude and longitude are kept
 * as the text of the JSON; a place without photos has an empty array.
 */
public class Place {
    private String mPlaceName = "";
    private String mVicinity = "";
    private String mLat;
    private String mLng;
    private Photo[] mPhotos = new Photo[0];

    public String getmPlaceName() {
        return mPlaceName;
    }

    public void setmPlaceName(String mPlaceName) {
        this.mPlaceName = mPlaceName;
    }

    public String getmVicinity() {
        return mVicinity;
    }

    public void setmVicinity(String mVicinity) {
        this.mVicinity = mVicinity;
    }

    public String getmLat() {
        return mLat;
    }

    public void setmLat(String mLat) {
        this.mLat = mLat;
    }

    public String getmLng() {
        return mLng;
    }

    public void setmLng(String mLng) {
        this.mLng = mLng;
    }

    public Photo[] getmPhotos() {
        return mPhotos;
    }

    public void setmPhotos(Photo[] mPhotos) {
        this.mPhotos = mPhotos;
    }
}
