/*
 * Declares an empty public class whose instances hold no fields or data.
 */
package vn.briveren.ott.pubsub.event;

public class UpdateRemoveMemberEvent {
}
