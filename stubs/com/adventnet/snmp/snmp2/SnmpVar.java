// 桩: 商业 SNMP 库的替身, 包装 SNMP4J 的 Variable
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;

public class SnmpVar {

	private Variable var;

	SnmpVar(Variable var) {
		this.var = var;
	}

	public Object toValue() {
		if (var instanceof Null) return null;
		if (var instanceof Integer32) return var.toInt();
		if (var instanceof UnsignedInteger32) return var.toLong();
		return var.toString();
	}

	public String getTypeString() {
		return var.getSyntaxString();
	}

	public String toString() {
		return var instanceof OID ? "." + var : var.toString();
	}
}
