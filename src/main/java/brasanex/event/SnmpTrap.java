/*
 * Builds a static table from event number to TrapItem once, at class load, recording whether an
 * event clears another and which one; getItem only reads it.
 */
package brasanex.event;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件表: 每对为 设置事件 及其 清除事件
 */
public class SnmpTrap implements ConstTrap {

	private static Map<Integer, TrapItem> items = new HashMap<>();

	static {
		// Read two at a time, so the list must stay even: a set event followed by its clear event.
		int[] pairs = {ID_ushaCommunicationLost, ID_ushaCommunicationEstablished, ID_ushaUpsOverLoad, ID_ushaUpsNotOverLoad,
				ID_ushaLowBattery, ID_ushaReturnFromLowBattery, ID_upsOutputOff, ID_upsOutputRestore,
				ID_ushaUpsOnBattery, ID_ushaUpsNotOnBattery, ID_ushaPowerFail, ID_ushaPowerRestored,
				ID_ushaBypassOn, ID_ushaUpsOnline, ID_ushaTestInProgress, ID_ushaTestOver, ID_dellABMOn, ID_dellABMOff};
		for (int i = 0; i < pairs.length; i += 2) {
			items.put(pairs[i], new TrapItem(false, null));
			// The clear entry points back at its set event, e.g. 2 gets TrapItem(true, 1).
			items.put(pairs[i + 1], new TrapItem(true, pairs[i]));
		}
		items.put(ID_ushaUpsOk, new TrapItem(false, null));
	}

	/**
	 * Null for any number not in the table.
	 */
	public static TrapItem getItem(Integer trapid) {
		return items.get(trapid);
	}
}
