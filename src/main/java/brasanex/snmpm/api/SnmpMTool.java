/*
 * Builds an outgoing pdu for one address, taking port, version, community and the v3 user and
 * passwords from the entry's SearchData; v3 properties that are unset arrive here as null.
 */
package brasanex.snmpm.api;

import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;

public class SnmpMTool {

	/**
	 * 发往 entry 地址的 GET pdu
	 */
	public static SnmpPDU createGetPDU(SnmpAPI snmpApi, SnmpSession session, SearchSnmpEntry entry) {
		SearchData sdata = entry.sdata;
		SnmpPDU pdu = new SnmpPDU();
		pdu.setProtocolOptions(new UDPProtocolOptions(entry.ip, sdata.getSnmpport()));
		pdu.setVersion(sdata.getVersion());
		pdu.setCommunity(sdata.getCommunity());
		pdu.setUserName(sdata.getUser());
		pdu.setAuthPassword(sdata.getAuth());
		pdu.setPrivPassword(sdata.getPriv());
		return pdu;
	}
}
