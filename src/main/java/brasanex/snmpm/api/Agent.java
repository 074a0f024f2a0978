/*
 * A found agent: its address and search settings copied from the entry, the vendor that reads it,
 * and a Device created with it and kept for its whole life; macaddr starts empty, not null.
 */
package brasanex.snmpm.api;

import brasanex.snmpm.mib.MibVendor;

public class Agent extends SearchSnmpEntry {

	private MibVendor vendor;

	private String macaddr = "";

	private Device device;

	public Agent(SearchSnmpEntry entry, MibVendor vendor, boolean searched) {
		super(entry.ip, entry.sdata);
		this.vendor = vendor;
		device = new Device(this, searched);
	}

	public MibVendor getVendor() {
		return vendor;
	}

	public Device getDevice() {
		return device;
	}

	public String getMacaddr() {
		return macaddr;
	}

	public void setMacaddr(String macaddr) {
		this.macaddr = macaddr;
	}
}
