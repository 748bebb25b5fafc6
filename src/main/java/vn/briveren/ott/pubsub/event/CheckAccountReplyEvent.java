package vn.briveren.ott.pubsub.event;

/**
 * Tells CheckAccountActivity which screen to open after a phone number was checked.
 * nonPassword is true for an account without a password; login3GVinaPhone marks the one-tap 3G
 * check, which also carries the account name.
 */
public class CheckAccountReplyEvent {

    private Class nextScreen;
    private boolean nonPassword;
    private boolean login3GVinaPhone;
    private String name;

    public CheckAccountReplyEvent(Class nextScreen, boolean nonPassword, boolean login3GVinaPhone, String name) {
        this.nextScreen = nextScreen;
        this.nonPassword = nonPassword;
        this.login3GVinaPhone = login3GVinaPhone;
        this.name = name;
    }

    public Class getNextScreen() {
        return nextScreen;
    }

    public boolean isNonPassword() {
        return nonPassword;
    }

    public boolean isLogin3GVinaPhone() {
        return login3GVinaPhone;
    }

    public String getName() {
        return name;
    }
}
