/*
 * Declares an empty public class; its instances carry no state at all.
 */
package vn.briveren.ott.pubsub.event;

public class UpdateWallpaperEvent {
}
