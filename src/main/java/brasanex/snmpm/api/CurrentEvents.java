/*
 * Events currently set on a device, one per event number; adding a number that is already present
 * replaces the earlier event. A concurrent map lets adds and reads come from different threads.
 */
package brasanex.snmpm.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import brasanex.snmpm.mib.EventItem;

/**
 * 设备当前已设置的事件, 按事件号
 */
public class CurrentEvents {

	private Map<Integer, EventItem> events = new ConcurrentHashMap<>();

	public void add(EventItem event) {
		events.put(event.getTrapid(), event);
	}

	public EventItem getEvent(Integer trapid) {
		return events.get(trapid);
	}

	public void remove(Integer trapid) {
		events.remove(trapid);
	}

	public void clear() {
		events.clear();
	}
}
