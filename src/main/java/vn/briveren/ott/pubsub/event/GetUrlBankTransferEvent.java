package vn.briveren.ott.pubsub.event;

/**
 * Carries the payment page URL returned by GetUrlVnptPay.
 */
public class GetUrlBankTransferEvent {

    private String url;

    public GetUrlBankTransferEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
