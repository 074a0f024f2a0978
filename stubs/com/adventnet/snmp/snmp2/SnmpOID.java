// 桩: 商业 SNMP 库的替身, 包装 SNMP4J 的 OID
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.OID;

public class SnmpOID {

	OID oid;

	public SnmpOID(String oid) {
		this.oid = new OID(oid.startsWith(".") ? oid.substring(1) : oid);
	}

	SnmpOID(OID oid) {
		this.oid = oid;
	}

	public String toString() {
		return "." + oid;
	}
}
