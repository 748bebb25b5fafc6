/*
 * Offers one handler taking a SnackBarEvent; the body as written does nothing.
 */
package vn.jalvaro.core.move.model.subscriber;

import vn.jalvaro.core.move.model.event.SnackBarEvent;

public class ShowSnackBarSubscriber {

    public void onShowSnackBar(SnackBarEvent event) {

    }
}
