/*
 * Type 1 vendor for the UPS MIB subtree .1.3.6.1.2.1.33: model oids read once, data oids for
 * polling, and two traps. The protected constructor lets a subclass take these lists under another
 * type and add its own.
 */
package brasanex.snmpm.mib.ietf;

import brasanex.event.ConstTrap;
import brasanex.snmpm.mib.MibVendor;
import brasanex.snmpm.mib.OidItem;

/**
 * IETF UPS MIB (RFC 1628)
 */
public class MibVendorIetf extends MibVendor {

	public MibVendorIetf() {
		this(1);
	}

	protected MibVendorIetf(int type) {
		super(type);
		String ups = ".1.3.6.1.2.1.33.";
		// Model is read as a string (type 4); all the other oids are integers (type 2).
		modelOids.add(new OidItem(MODEL_MODEL, ups + "1.1.2.0", 4, 0));
		modelOids.add(new OidItem(MODEL_INLINES, ups + "1.3.2.0", 2, 0));
		modelOids.add(new OidItem(MODEL_OUTLINES, ups + "1.4.3.0", 2, 0));
		dataOids.add(new OidItem(DATA_BATSTATUS, ups + "1.2.1.0", 2, 0));
		dataOids.add(new OidItem(DATA_BATDISCH, ups + "1.2.2.0", 2, 0));
		dataOids.add(new OidItem(DATA_INVOLTR, ups + "1.3.3.1.3.1", 2, 0));
		dataOids.add(new OidItem(DATA_OUTSOURCE, ups + "1.4.1.0", 2, 0));
		dataOids.add(new OidItem(DATA_OUTPOWERR, ups + "1.4.4.1.5.1", 2, 0));
		// Line type 2 on phases S and T: SnmpPDUChange leaves them out when the device reports
		// fewer than 3 output lines.
		dataOids.add(new OidItem(DATA_OUTPOWERS, ups + "1.4.4.1.5.2", 2, 2));
		dataOids.add(new OidItem(DATA_OUTPOWERT, ups + "1.4.4.1.5.3", 2, 2));
		dataOids.add(new OidItem(DATA_TESTRESULT, ups + "1.7.3.0", 2, 0));
		dataOids.add(new OidItem(DATA_OFFDELAY, ups + "1.8.2.0", 2, 0));
		dataOids.add(new OidItem(DATA_ONDELAY, ups + "1.8.3.0", 2, 0));
		// Trap suffix 2.1 becomes on battery, and 2.2 becomes test over.
		traps.put(ups + "2.1", ConstTrap.ID_ushaUpsOnBattery);
		traps.put(ups + "2.2", ConstTrap.ID_ushaTestOver);
	}
}
