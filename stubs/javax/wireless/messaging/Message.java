// Stand-in for the WMA API (JSR 120, javax.wireless.messaging) that the phone provides; only what
// the game calls is declared.
package javax.wireless.messaging;

public interface Message {
}
