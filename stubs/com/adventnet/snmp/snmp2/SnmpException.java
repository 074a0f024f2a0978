// 桩: 商业 SNMP 库的替身, 在 SNMP4J 之上
package com.adventnet.snmp.snmp2;

public class SnmpException extends Exception {

	public SnmpException(String message) {
		super(message);
	}
}
