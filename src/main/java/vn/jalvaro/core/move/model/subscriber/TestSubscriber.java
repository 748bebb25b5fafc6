/*
 * Offers one handler taking a TestEvent; the body as written does nothing.
 */
package vn.jalvaro.core.move.model.subscriber;

import vn.jalvaro.core.move.model.event.TestEvent;

public class TestSubscriber {
    public void onTest(TestEvent testEvent) {

    }
}
