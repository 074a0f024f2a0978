/*
 * Vendor type 2: all IETF model and data oids, plus ABM status, and a trap table built from Dell
 * trap numbers.
 */
package brasanex.snmpm.mib.dell;

import brasanex.event.ConstTrap;
import brasanex.snmpm.mib.OidItem;
import brasanex.snmpm.mib.ietf.MibVendorIetf;

/**
 * Dell UPS: IETF 的 oid 加 abm 状态, 及 Dell 的 trap
 */
public class MibVendorDell extends MibVendorIetf implements ConstTrap {

	public MibVendorDell() {
		super(2);
		dataOids.add(new OidItem(DATA_ABMSTATUS, ".1.3.6.1.4.1.674.10902.2.120.5.1.0", 2, 0));
		// Pairs of a Dell specific trap number and an event number.
		int[] ids = {19, ID_ushaUpsOverLoad, 20, ID_ushaUpsNotOverLoad, 43, ID_ushaLowBattery, 44, ID_ushaReturnFromLowBattery,
				47, ID_ushaPowerFail, 48, ID_ushaPowerRestored, 57, ID_ushaUpsOnBattery, 58, ID_ushaUpsNotOnBattery,
				59, ID_ushaBypassOn, 60, ID_ushaUpsOnline, 61, ID_ushaTestInProgress, 62, ID_ushaTestOver,
				71, ID_upsOutputOff, 72, ID_upsOutputRestore, 79, ID_dellABMOn, 80, ID_dellABMOff};
		for (int i = 0; i < ids.length; i += 2) {
			// E.g. 57 gives .1.3.6.1.4.1.674.10902.2.140.0.57 for event 9, which a v1 trap with
			// that enterprise and specific type 57 matches on the first try in processTrap.
			traps.put(".1.3.6.1.4.1.674.10902.2.140.0." + ids[i], ids[i + 1]);
		}
	}
}
