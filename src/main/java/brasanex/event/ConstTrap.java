/*
 * Event numbers shared by the event tables: SnmpTrap pairs each set event with the clear event
 * listed right after it, and the vendor MIB classes map trap oids onto these numbers.
 */
package brasanex.event;

/**
 * 事件编号
 */
public interface ConstTrap {
	int ID_ushaCommunicationLost = 1;
	int ID_ushaCommunicationEstablished = 2;
	int ID_ushaUpsOverLoad = 3;
	int ID_ushaUpsNotOverLoad = 4;
	int ID_ushaLowBattery = 5;
	int ID_ushaReturnFromLowBattery = 6;
	int ID_upsOutputOff = 7;
	int ID_upsOutputRestore = 8;
	int ID_ushaUpsOnBattery = 9;
	int ID_ushaUpsNotOnBattery = 10;
	int ID_ushaPowerFail = 11;
	int ID_ushaPowerRestored = 12;
	int ID_ushaBypassOn = 13;
	int ID_ushaUpsOnline = 14;
	int ID_ushaTestInProgress = 15;
	int ID_ushaTestOver = 16;
	int ID_dellABMOn = 17;
	int ID_dellABMOff = 18;
	/**
	 * Has no partner; SnmpTrap registers it alone as an event that clears nothing.
	 */
	int ID_ushaUpsOk = 19;
}
