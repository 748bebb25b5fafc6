/*
 * Offers one handler taking a DialogEvent; the body as written does nothing.
 */
package vn.jalvaro.core.move.model.subscriber;

import vn.jalvaro.core.move.model.event.DialogEvent;

public class ShowDialogSubscriber {
    public void onDialogEvent(DialogEvent event) {

    }
}
