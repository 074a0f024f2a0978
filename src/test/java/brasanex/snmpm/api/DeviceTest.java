/*
 * The test registers itself as the DeviceIO sink of AgentBuffer and records each event written for
 * its own device as "trapid/status". Tests drive the device through processEvent, poll counts or
 * response PDUs, wait 500 ms, then compare the recorded list. Other tests check SnmpPDUChange
 * request building and MAC parsing, and need no device.
 */
package brasanex.snmpm.api;

import static brasanex.event.ConstTrap.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.snmp4j.PDU;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;

import brasanex.snmpm.io.DeviceIO;
import brasanex.snmpm.mib.EventItem;
import brasanex.snmpm.mib.MibVendor;
import brasanex.snmpm.mib.MibVendorFactory;
import brasanex.tool.Tool;

/**
 * 设备的事件规则、连接断开与恢复, 及 oid 拆分与搜索的规则
 */
public class DeviceTest implements DeviceIO {

	/**
	 * Reported back as noSuchName in pduChangeSkipsLinesAndDropsNoSuchName; requests built after
	 * that must leave it out.
	 */
	private static final String ONDELAY = ".1.3.6.1.2.1.33.1.8.3.0";

	/**
	 * Appears in the three-line data request but not in the one-line request.
	 */
	private static final String OUTPOWERS = ".1.3.6.1.2.1.33.1.4.4.1.5.2";

	/**
	 * A CopyOnWriteArrayList, so entries added by writeEvent on any thread are visible when the
	 * test reads the list.
	 */
	private List<String> events = new CopyOnWriteArrayList<>();

	private Device device;

	private SearchData sdata = new SearchData("127.0.0.9", "127.0.0.9", 1, "public", 161, null, null, null, 0);

	@Before
	public void setUp() {
		// @Before runs before each test, so each test's AgentBuffer writes reach this instance's
		// writeEvent.
		AgentBuffer.instance().setDeviceIO(this);
		MibVendor dell = MibVendorFactory.instance().getVendor(".1.3.6.1.4.1.674.10902.2.1");
		device = new Agent(new SearchSnmpEntry("127.0.0.9", sdata), dell, false).getDevice();
	}

	/**
	 * Arguments are (trapid, status) pairs: fire(9, 0, 17, 1) sends two events, and an odd count
	 * throws ArrayIndexOutOfBoundsException. With no arguments it only waits. The result is the
	 * whole list so far, not only the new events.
	 */
	private String fire(int... trapids) {
		for (int i = 0; i < trapids.length; i += 2) {
			device.processEvent(new EventItem(trapids[i], trapids[i + 1]));
		}
		Tool.sleep(500);
		return events.toString();
	}

	/**
	 * The expected string shows OnBattery is 9, ABM is 17 and NotOnBattery is 10. The first
	 * NotOnBattery is dropped, the repeated 9/0 and 17/1 are dropped, 17/2 is written, and the
	 * final 10/0 is written.
	 */
	@Test
	public void eventRules() {
		//未设置的清除不写; 已设置的只写一次; abm 状态变化再写
		assertEquals("[9/0, 17/1, 17/2, 10/0]", fire(ID_ushaUpsNotOnBattery, 0, ID_ushaUpsOnBattery, 0, ID_ushaUpsOnBattery, 0,
				ID_dellABMOn, 1, ID_dellABMOn, 1, ID_dellABMOn, 2, ID_ushaUpsNotOnBattery, 0));
	}

	@Test
	public void connectionLostAndEstablished() {
		fire(ID_ushaUpsOnBattery, 0);
		for (int i = 0; i < Device.DISCONNECT_COUNT; i++) {
			device.getDataPDUSize();
		}
		// After exactly DISCONNECT_COUNT polls, no event has been written yet.
		assertEquals("[9/0]", fire());
		// One poll past DISCONNECT_COUNT; 1/0 appears in the list only after this point, ahead of
		// 2/0.
		device.getDataPDUSize();
		//断开后只处理连接类消息, 断开清除其余事件
		fire(ID_ushaUpsOnBattery, 0);
		PDU response = new PDU();
		response.setType(PDU.RESPONSE);
		// A bare RESPONSE with no bindings and reqid 0 is enough to produce 2/0.
		device.processReceivePDU(new SnmpPDU(response, new UdpAddress("127.0.0.9/161")), this);
		// 10/0 is missing because the disconnect cleared the battery event, so the clear is
		// dropped just as in eventRules.
		assertEquals("[9/0, 1/0, 2/0]", fire(ID_ushaUpsNotOnBattery, 0));
	}

	@Test
	public void powerRestoredAfterFail() {
		device = new Agent(new SearchSnmpEntry("127.0.0.9", sdata), MibVendorFactory.instance().getVendor(".1.3.6.1.2.1.33"), false).getDevice();
		//电池供电, 再回到市电 230V
		for (int[] round : new int[][] {{5, 0}, {3, 230}}) {
			PDU response = new PDU();
			response.setType(PDU.RESPONSE);
			response.add(new VariableBinding(new OID("1.3.6.1.2.1.33.1.4.1.0"), new Integer32(round[0])));
			response.add(new VariableBinding(new OID("1.3.6.1.2.1.33.1.3.3.1.3.1"), new Integer32(round[1])));
			SnmpPDU pdu = new SnmpPDU(response, new UdpAddress("127.0.0.9/161"));
			// Marked as the reply to the data request; the response in
			// connectionLostAndEstablished keeps reqid 0.
			pdu.setReqid(Device.REQID_DATA);
			device.processReceivePDU(pdu, this);
			Tool.sleep(500);
		}
		// The list is the failure message; only presence is checked, not order or count.
		assertTrue(events.toString(), events.contains(ID_ushaPowerFail + "/0") && events.contains(ID_ushaPowerRestored + "/0"));
	}

	@Test
	public void pduChangeSkipsLinesAndDropsNoSuchName() {
		MibVendor ietf = MibVendorFactory.instance().getVendor(".1.3.6.1.2.1.33");
		SnmpPDUChange change = new SnmpPDUChange(ietf.getType(), Device.REQID_DATA, ietf.getDataOids());
		SnmpPDU oneLine = new SnmpPDU();
		change.addNull(0, oneLine, 1, 1);
		assertEquals(Device.REQID_DATA, oneLine.getReqid());
		// A one-line request stops before OUTPOWERS.
		assertNull(oneLine.getVariable(new SnmpOID(OUTPOWERS)));
		PDU answer = new PDU();
		// SNMP4J's OID takes no leading dot, so it is stripped here.
		answer.add(new VariableBinding(new OID(ONDELAY.substring(1))));
		answer.setErrorStatus(PDU.noSuchName);
		// The SNMP error index is 1-based, so 1 blames the only binding, ONDELAY.
		answer.setErrorIndex(1);
		change.adjustOids(new SnmpPDU(answer, new UdpAddress("127.0.0.9/161")));
		SnmpPDU threeLines = new SnmpPDU();
		change.addNull(0, threeLines, 1, 3);
		assertNotNull(threeLines.getVariable(new SnmpOID(OUTPOWERS)));
		assertNull(threeLines.getVariable(new SnmpOID(ONDELAY)));
		// The earlier PDU is left as built; adjustOids only affects later requests.
		assertNotNull(oneLine.getVariable(new SnmpOID(ONDELAY)));
	}

	@Test
	public void macFromScanReply() {
		assertEquals("00:11:22:33:44:02", SearchUDP.getMacaddr("<SCAN macAddress=\"00:11:22:33:44:02\"/>"));
		// A reply without macAddress gives an empty string, not null.
		assertEquals("", SearchUDP.getMacaddr("<SCAN name=\"ups\"/>"));
	}

	public boolean locate(Device device) {
		return true;
	}

	public void writeString(Integer key, String value) {
	}

	public void writeInteger(Device device, Integer key, Integer value) {
	}

	/**
	 * Filters by reference, so events for any other device are not recorded; this follows the
	 * reassignment in powerRestoredAfterFail.
	 */
	public void writeEvent(Device device, EventItem event) {
		if (device == this.device) {
			events.add(event.getTrapid() + "/" + event.getStatus());
		}
	}
}
