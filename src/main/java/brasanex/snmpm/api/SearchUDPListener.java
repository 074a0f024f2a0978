/*
 * Callback for UDP replies by address and for elapsed milliseconds.
 */
package brasanex.snmpm.api;

public interface SearchUDPListener {

	void receivedUDP(String ip, String value);

	void passedMilliSeconds(int millisec);
}
