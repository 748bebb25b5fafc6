/*
 * Event carrying a success flag, a status string and a TempPhone, all set by the constructor and
 * exposed read-only. The constructor accepts a null tempPhone without checking.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.model.lease.TempPhone;

public class LeaseRegisterEvent {

    private boolean success = false;
    private String status;
    private TempPhone tempPhone = null;

    public LeaseRegisterEvent(boolean success, String status, TempPhone tempPhone) {
        this.tempPhone = tempPhone;
        this.success = success;
        this.status = status;
    }

    public boolean isSuccess() {
        return success;
    }

    public TempPhone getTempPhone() {
        return tempPhone;
    }

    public String getStatus() {
        return status;
    }
}
