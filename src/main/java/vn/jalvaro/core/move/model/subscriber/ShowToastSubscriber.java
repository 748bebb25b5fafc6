/*
 * Offers one handler taking a ToastEvent; the body as written does nothing.
 */
package vn.jalvaro.core.move.model.subscriber;

import vn.jalvaro.core.move.model.event.ToastEvent;

public class ShowToastSubscriber {
    public void onShowToast(ToastEvent event) {

    }
}
