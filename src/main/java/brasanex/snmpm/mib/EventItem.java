/*
 * One occurrence of an event: its number, its creation time in milliseconds, and a status that
 * stays 0 unless given; the trap path sets the status from ABM or test result values.
 */
package brasanex.snmpm.mib;

public class EventItem {

	private Integer trapid;

	private long eventTime = System.currentTimeMillis();

	private int status;

	public EventItem(int trapid) {
		this.trapid = trapid;
	}

	public EventItem(int trapid, int status) {
		this.trapid = trapid;
		this.status = status;
	}

	public Integer getTrapid() {
		return trapid;
	}

	public long getEventTime() {
		return eventTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
