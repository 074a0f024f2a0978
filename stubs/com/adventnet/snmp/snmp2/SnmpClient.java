// 桩: 商业 SNMP 库的替身, 在 SNMP4J 之上
package com.adventnet.snmp.snmp2;

public interface SnmpClient {

	boolean callback(SnmpSession session, SnmpPDU pdu, int requestID);

	boolean authenticate(SnmpPDU pdu, String community);

	void debugPrint(String debugOutput);
}
