/*
 * Fieldless event taken by TcpLoginSubscriber.handleLoginError; only its type carries meaning.
 */
package vn.jalvaro.core.move.component.pubsub.event;

public class LoginErrorEvent 
{

}
