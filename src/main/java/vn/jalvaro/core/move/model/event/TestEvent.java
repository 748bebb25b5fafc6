package vn.jalvaro.core.move.model.event;

/**
 * Carries no data; the type alone is the test signal.
 */
public class TestEvent {
}
