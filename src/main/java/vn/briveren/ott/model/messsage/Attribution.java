/*
 * Parcelable wrapper around one HTML attribution string, which defaults to empty. The string is
 * written to a Parcel and read back as a single value.
 */
package vn.briveren.ott.model.messsage;

import android.os.Parcel;
import android.os.Parcelable;

public class Attribution implements Parcelable {
    String mHtmlAttribution = "";

    public Attribution() {
    }

    public String getmHtmlAttribution() {
        return mHtmlAttribution;
    }

    public void setmHtmlAttribution(String mHtmlAttribution) {
        this.mHtmlAttribution = mHtmlAttribution;
    }

    /**
     * Reads the one string that writeToParcel writes, so both must keep the same order if fields
     * are added.
     */
    private Attribution(Parcel in) {
        this.mHtmlAttribution = in.readString();
    }

    public static final Creator<Attribution> CREATOR = new Creator<Attribution>() {
        @Override
        public Attribution createFromParcel(Parcel in) {
            return new Attribution(in);
        }

        @Override
        public Attribution[] newArray(int size) {
            return null;
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mHtmlAttribution);
    }
}
