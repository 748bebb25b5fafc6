package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.UpdateWallpaperEvent;

/**
 * The handler body is empty, so this event causes no work here.
 */
public class UpdateWallpaperSubscriber {

	public void handleUpdateWallpaper(UpdateWallpaperEvent event) {
	}
}
