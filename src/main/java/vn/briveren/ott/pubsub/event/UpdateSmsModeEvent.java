package vn.briveren.ott.pubsub.event;

public class UpdateSmsModeEvent {

	private boolean autoMode;

	/**
	 * The chat's new SMS-out mode, as the server confirmed or pushed it.
	 */
	public UpdateSmsModeEvent(boolean autoMode) {
		this.autoMode = autoMode;
	}

	public boolean isAutoMode() {
		return autoMode;
	}
}
