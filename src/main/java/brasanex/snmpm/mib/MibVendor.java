/*
 * Per-vendor reading rules: model and data oid lists keyed by ConstSnmpData numbers, plus a table
 * from trap oid to event number that subclasses fill in their constructors. processTrap turns a
 * received trap into an EventItem and hands it to the Device, and value reads go through each
 * key's OidItem.
 */
package brasanex.snmpm.mib;

import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brasanex.snmpm.api.Device;
import brasanex.snmpm.data.ConstSnmpData;
import brasanex.snmpm.data.UpsStatusEx;

/**
 * 一类 agent 的读法: oid 及 trap
 */
public class MibVendor implements ConstSnmpData {

	private int type;

	protected List<OidItem> modelOids = new ArrayList<>();

	protected List<OidItem> dataOids = new ArrayList<>();

	protected Map<String, Integer> traps = new HashMap<>();		//trap oid -> 事件号

	public MibVendor(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public Collection<OidItem> getModelOids() {
		return modelOids;
	}

	public Collection<OidItem> getDataOids() {
		return dataOids;
	}

	/**
	 * Linear search; the first item with the key wins, and null comes back when there is none.
	 */
	private static OidItem find(List<OidItem> oids, int key) {
		for (OidItem item : oids) {
			if (item.getKey() == key) return item;
		}
		return null;
	}

	public OidItem getModelOid(int key) {
		return find(modelOids, key);
	}

	public String getString(SnmpPDU pdu, OidItem item) {
		SnmpVar var = pdu.getVariable(new SnmpOID(item.getOid()));
		// Null when the oid is absent from the pdu or has no value.
		return var == null || var.toValue() == null ? null : var.toString();
	}

	public Integer getInteger(SnmpPDU pdu, OidItem item) {
		return item.getInteger(pdu);
	}

	/**
	 * 列出的 trap 变为事件, 带 abm 或测试结果值时作为事件状态
	 */
	public void processTrap(Device device, SnmpPDU pdu) {
		String trapOid;
		// For command -92, the trap oid is built from enterprise and specific type, first with .0.
		// between them; e.g. enterprise .1.3.6.1.2.1.33.2 with type 1 misses .1.3.6.1.2.1.33.2.0.1
		// and falls back to .1.3.6.1.2.1.33.2.1, which the IETF table lists.
		if (pdu.getCommand() == -92) {
			trapOid = pdu.getEnterprise() + ".0." + pdu.getSpecificType();
			if (!traps.containsKey(trapOid)) {
				trapOid = pdu.getEnterprise() + "." + pdu.getSpecificType();
			}
		} else {
			// Other traps carry their oid in the snmpTrapOID.0 varbind; without it, the pdu is
			// ignored.
			SnmpVar var = pdu.getVariable(new SnmpOID(".1.3.6.1.6.3.1.1.4.1.0"));
			if (var == null) return;
			trapOid = var.toString();
		}
		Integer trapid = traps.get(trapOid);
		// A trap missing from this vendor's table produces no event.
		if (trapid == null) return;
		EventItem event = new EventItem(trapid);
		// Test result is read after ABM status, so when a trap carries both, the test result
		// becomes the status; with neither, the status stays 0.
		for (int key : new int[] {DATA_ABMSTATUS, DATA_TESTRESULT}) {
			OidItem item = find(dataOids, key);
			Integer value = item == null ? null : item.getInteger(pdu);
			if (value != null) {
				event.setStatus(value);
			}
		}
		device.processEvent(event);
	}

	public void processAlarmString(Device device, String alarmStatus, UpsStatusEx status) {
	}
}
