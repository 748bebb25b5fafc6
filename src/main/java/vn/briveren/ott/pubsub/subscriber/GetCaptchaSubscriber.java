/*
 * One public method receives the captcha event and returns without using it.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.GetCaptchaEvent;

public class GetCaptchaSubscriber {
    public void onHandlerGetCaptchaEvent(GetCaptchaEvent captchaEvent) {
    }

}
