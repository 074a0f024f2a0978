/*
 * Output for polled device data: strings go to the device last passed to locate, while integers
 * and events name their device.
 */
package brasanex.snmpm.io;

import brasanex.snmpm.api.Device;
import brasanex.snmpm.mib.EventItem;

public interface DeviceIO {

	/**
	 * 后续 writeString 所属的设备, 返回它是否在 AgentBuffer 中
	 */
	boolean locate(Device device);

	void writeString(Integer key, String value);

	void writeInteger(Device device, Integer key, Integer value);

	void writeEvent(Device device, EventItem event);
}
