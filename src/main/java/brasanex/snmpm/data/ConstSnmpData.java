/*
 * Keys for OidItems and for printed values: MODEL_ keys are read once as model data, DATA_ keys
 * are polled, e.g. output 12=230 is input voltage.
 */
package brasanex.snmpm.data;

/**
 * 数据键
 */
public interface ConstSnmpData {
	int MODEL_MODEL = 1;
	int MODEL_INLINES = 2;
	int MODEL_OUTLINES = 3;
	int DATA_BATSTATUS = 10;
	int DATA_BATDISCH = 11;
	int DATA_INVOLTR = 12;
	int DATA_OUTSOURCE = 13;
	int DATA_OUTPOWERR = 14;
	int DATA_OUTPOWERS = 15;
	int DATA_OUTPOWERT = 16;
	int DATA_TESTRESULT = 17;
	int DATA_ALARMSTATUS = 18;
	int DATA_ABMSTATUS = 19;
	int DATA_ONDELAY = 20;
	int DATA_OFFDELAY = 21;
}
