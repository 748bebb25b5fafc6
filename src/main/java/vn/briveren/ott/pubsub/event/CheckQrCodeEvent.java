/*
 * Holds the name, IP address, platform name and platform version of the device asking to log in.
 * All four are set once by the constructor and then only read through the getters.
 */
package vn.briveren.ott.pubsub.event;

/**
 * The device asking to log in through a scanned QR code, as CheckQRcode described it.
 */
public class CheckQrCodeEvent {

    private String deviceName;
    private String ipAddress;
    private String platformName;
    private String platformVersion;

    /**
     * Values are stored exactly as passed, nulls included, with no checks.
     */
    public CheckQrCodeEvent(String deviceName, String ipAddress, String platformName, String platformVersion) {
        this.deviceName = deviceName;
        this.ipAddress = ipAddress;
        this.platformName = platformName;
        this.platformVersion = platformVersion;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getPlatformVersion() {
        return platformVersion;
    }
}
