/*
 * Carries no data, so an instance is told apart only by its class.
 */
package vn.jalvaro.core.move.model.event;

public class HideProgressEvent {
    public HideProgressEvent() {

    }
}
