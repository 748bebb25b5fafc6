/*
 * Carries no data; its type alone tells a receiver what happened.
 */
package vn.briveren.ott.pubsub.event;

public class UpdateLeaveGroupViewEvent {

   public UpdateLeaveGroupViewEvent() {
   }
}
