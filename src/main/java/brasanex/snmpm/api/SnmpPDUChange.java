/*
 * Holds one request id and an oid list, splits the list into pdus of up to 20 oids, and drops oids
 * an agent rejects; the methods are synchronized so the list can shrink between batches.
 */
package brasanex.snmpm.api;

import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import brasanex.snmpm.mib.OidItem;

/**
 * 一类请求 oid, 每个 pdu 至多 20 个
 */
public class SnmpPDUChange {

	private static final int PDU_OIDS = 20;

	private int reqid;

	private List<OidItem> oids;

	public SnmpPDUChange(int type, int reqid, Collection<OidItem> oids) {
		this.reqid = reqid;
		this.oids = new ArrayList<>(oids);
	}

	public synchronized int size() {
		// Ceiling division: 45 oids need 3 pdus.
		return (oids.size() + PDU_OIDS - 1) / PDU_OIDS;
	}

	public synchronized void addNull(int index, SnmpPDU pdu, int inLines, int outLines) {
		pdu.setReqid(reqid);
		// Batch index 2 covers list positions 40 to 59, cut off at the end of the list.
		for (int i = index * PDU_OIDS; i < oids.size() && i < (index + 1) * PDU_OIDS; i++) {
			OidItem item = oids.get(i);
			//线数不足3时跳过输入、输出类oid
			if (item.getLineType() == 1 && inLines < 3 || item.getLineType() == 2 && outLines < 3) continue;
			pdu.addNull(new SnmpOID(item.getOid()));
		}
	}

	/**
	 * 回应带错误序号时 (v1 的 noSuchName), 去掉那个 oid
	 */
	public synchronized void adjustOids(SnmpPDU pdu) {
		// With no error, or an error that has no index, the list stays as it is.
		if (pdu.getErrorStatus() == 0 || pdu.getErrorIndex() == 0) return;
		// The error index counts from 1, hence the -1; items are matched on their oid string.
		SnmpOID oid = pdu.getObjectID(pdu.getErrorIndex() - 1);
		if (oid != null) {
			oids.removeIf(item -> item.getOid().equals(oid.toString()));
		}
	}
}
