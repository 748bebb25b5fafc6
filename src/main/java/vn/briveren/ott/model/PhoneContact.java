package vn.briveren.ott.model;

/**
 * One number of the device phone book (PhoneContactList.retrieveContacts), sent by
 * ImportContactsOperation.
 */
public class PhoneContact {
    private String name;
    private String tel;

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
}
