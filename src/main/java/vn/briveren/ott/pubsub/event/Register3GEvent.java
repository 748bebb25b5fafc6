package vn.briveren.ott.pubsub.event;

/**
 * The phone number found by the 3G check, shown on the 3G profile screen.
 */
public class Register3GEvent {

    private String tel;

    public Register3GEvent(String tel) {
        this.tel = tel;
    }

    public String getTel() {
        return tel;
    }
}
