/*
 * Carries a call's data between components as a Parcelable: its type, duration and time, the uids
 * of both sides, and several phone numbers. writeToParcel and the private Parcel constructor must
 * handle the fields in the same order and with the same types, so adding a field means changing
 * both.
 */
package vn.briveren.ott.sip.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity class
 */

public class SipDataBundle implements Parcelable {
    public int callType = 2;
    public int duration = 0;
    public long callTime = 0;
    public String uidFrom;
    public String uidTo;
    public String phoneNumberForInsertLog;
    public String dialNumber;
    public String tempPhone;

    public SipDataBundle() {

    }

    private SipDataBundle(Parcel p) {
        this.callType = p.readInt();
        this.duration = p.readInt();
        this.callTime = p.readLong();

        // String fields may be null; writeString and readString carry null through unchanged.
        this.uidFrom = p.readString();
        this.uidTo = p.readString();
        this.phoneNumberForInsertLog = p.readString();
        this.dialNumber = p.readString();
        this.tempPhone = p.readString();

    }

    /**
     * Android uses this Parcelable creator to rebuild single instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<SipDataBundle> CREATOR = new Parcelable.Creator<SipDataBundle>() {
        @Override
        public SipDataBundle createFromParcel(Parcel source) {
            return new SipDataBundle(source);
        }

        @Override
        public SipDataBundle[] newArray(int size) {
            return new SipDataBundle[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(this.callType);
        p.writeInt(this.duration);
        p.writeLong(this.callTime);

        p.writeString(this.uidFrom);
        p.writeString(this.uidTo);
        p.writeString(this.phoneNumberForInsertLog);
        p.writeString(this.dialNumber);
        p.writeString(this.tempPhone);
    }
}
