package vn.briveren.ott.model;

import com.google.gson.annotations.SerializedName;

/**
 * An account that has logged in on this device, kept as a Gson JSON array under the
 * "first_login" preference (ContactManager).
 */
public class UserLogin {
    @SerializedName("id")
    private String id;

    @SerializedName("tel")
    private String tel;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
