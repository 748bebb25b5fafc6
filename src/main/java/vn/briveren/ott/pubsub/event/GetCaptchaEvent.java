package vn.briveren.ott.pubsub.event;

/**
 * Has no fields; subscribers only react to its arrival.
 */
public class GetCaptchaEvent {
}
