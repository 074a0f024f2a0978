// 桩: 商业 SNMP 库的替身, 工作交给 SNMP4J
package com.adventnet.snmp.snmp2;

import org.snmp4j.Snmp;

public class SnmpAPI {

	Snmp snmp;

	public SnmpEngineTable getSnmpEngine() {
		return new SnmpEngineTable(snmp);
	}
}
