/*
 * Gathers fifteen public methods, one per event class, each with an empty body that returns
 * without reading its argument. There are no fields, so calls share no state and may come in any
 * order, or repeatedly, with no effect. A null event also passes through without error, since
 * nothing is dereferenced.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.AutoAnswerEvent;
import vn.briveren.ott.pubsub.event.CallEndEvent;
import vn.briveren.ott.pubsub.event.CallOutEvent;
import vn.briveren.ott.pubsub.event.CallServiceEvent;
import vn.briveren.ott.pubsub.event.CallTimeOutEvent;
import vn.briveren.ott.pubsub.event.CalleeAcceptedEvent;
import vn.briveren.ott.pubsub.event.CalleeBusyEvent;
import vn.briveren.ott.pubsub.event.CalleeRejectedEvent;
import vn.briveren.ott.pubsub.event.CallerCanceledEvent;
import vn.briveren.ott.pubsub.event.KeepAliveCallReplyEvent;
import vn.briveren.ott.pubsub.event.KeepCallAliveEvent;
import vn.briveren.ott.pubsub.event.MakeCallErrorEvent;
import vn.briveren.ott.pubsub.event.OtherCalleeAcceptedEvent;
import vn.briveren.ott.pubsub.event.OtherCalleeRejectedEvent;
import vn.briveren.ott.pubsub.event.RegisterSipErrorEvent;

public class CallSubscriber {

  public void onAutoAnswer(AutoAnswerEvent autoAnswerEvent) {
  }

  public void onCallEnd(CallEndEvent callEndEvent) {
  }

  public void onCallOut(CallOutEvent callOutEvent) {
  }

  public void onCallService(CallServiceEvent callServiceEvent) {
  }

  public void onCallTimeOut(CallTimeOutEvent callTimeOutEvent) {
  }

  public void onCalleeAccepted(CalleeAcceptedEvent calleeAcceptedEvent) {
  }

  /**
   * Takes the same CalleeBusyEvent type as the package-private handler in CalleeBusySubscriber,
   * but this one is public.
   */
  public void onCalleeBusy(CalleeBusyEvent calleeBusyEvent) {
  }

  public void onCalleeRejected(CalleeRejectedEvent calleeRejectedEvent) {
  }

  public void onCallerCanceled(CallerCanceledEvent callerCanceledEvent) {
  }

  /**
   * Takes KeepAliveCallReplyEvent, a separate type from the KeepCallAliveEvent handled just below.
   */
  public void onKeepAliveCallReply(KeepAliveCallReplyEvent keepAliveCallReplyEvent) {
  }

  public void onKeepCallAlive(KeepCallAliveEvent keepCallAliveEvent) {
  }

  public void onMakeCallError(MakeCallErrorEvent makeCallErrorEvent) {
  }

  public void onOtherCalleeAccepted(OtherCalleeAcceptedEvent otherCalleeAcceptedEvent) {
  }

  public void onOtherCalleeRejected(OtherCalleeRejectedEvent otherCalleeRejectedEvent) {
  }

  /**
   * Accepts RegisterSipErrorEvent and, like the rest, ignores it.
   */
  public void onRegisterSipError(RegisterSipErrorEvent registerSipErrorEvent) {
  }
}
