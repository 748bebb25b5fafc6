/*
 * Offers one handler taking a HideProgressEvent; the body as written does nothing.
 */
package vn.jalvaro.core.move.model.subscriber;

import vn.jalvaro.core.move.model.event.HideProgressEvent;

public class HideProgressSubscriber {
    public void onHideProgress(HideProgressEvent event) {

    }
}
