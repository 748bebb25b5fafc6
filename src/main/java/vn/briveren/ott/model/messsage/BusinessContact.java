/*
 * Carries the fields of one card in a contact message; ChatManager.sendContactMessage fills one
 * per chosen contact, putting empty strings in place of a null name, tel or avatar.
 */
package vn.briveren.ott.model.messsage;

/**
 * One contact card inside a ContactMessage. contactID is the walaEncode text of the proto id.
 */
public class BusinessContact {
    private String name;
    private String tel;
    private String avatar;
    /**
     * sendContactMessage sets this only for contacts of type VCONTACT.
     */
    private boolean viettalkUser;
    private String contactID;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isViettalkUser() {
        return viettalkUser;
    }

    public void setViettalkUser(boolean viettalkUser) {
        this.viettalkUser = viettalkUser;
    }

    public String getContactID() {
        return contactID;
    }

    public void setContactID(String contactID) {
        this.contactID = contactID;
    }
}
