/*
 * One oid a vendor reads, with its data key, its value type and whether it belongs to input or
 * output lines; SnmpPDUChange uses the line type to skip oids, and getInteger reads the value from
 * a response.
 */
package brasanex.snmpm.mib;

import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;

/**
 * 厂家读取的一个 oid
 */
public class OidItem {

	private Integer key;

	private String oid;

	private byte type;			//2: 整数, 4: 字符串

	private int lineType;		//0: 无, 1: 输入线, 2: 输出线

	public OidItem(int key, String oid, int type, int lineType) {
		this.key = key;
		this.oid = oid;
		this.type = (byte)type;
		this.lineType = lineType;
	}

	public Integer getKey() {
		return key;
	}

	public String getOid() {
		return oid;
	}

	public byte getType() {
		return type;
	}

	public int getLineType() {
		return lineType;
	}

	/**
	 * pdu 中此 oid 的整数值, 没有则 null
	 */
	public Integer getInteger(SnmpPDU pdu) {
		SnmpVar var = pdu.getVariable(new SnmpOID(oid));
		Object value = var == null ? null : var.toValue();
		// Any Number is narrowed with intValue; strings and other non-numbers give null.
		return value instanceof Number ? ((Number)value).intValue() : null;
	}
}
