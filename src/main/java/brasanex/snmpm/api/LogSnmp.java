/*
 * Gives the snmp code one shared error logger named "snmp" and two debug printers, "snmp" and
 * "snmpevent". It also has a PDU dump that prints only when Debug reports debug mode.
 */
package brasanex.snmpm.api;

import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;

import java.util.Date;
import java.util.logging.Logger;

import brasanex.log.Debug;
import brasanex.log.DebugLog;
import brasanex.log.Log;
import brasanex.log.SantPrinter;
import brasanex.log.SantRecord;
import brasanex.tool.Strtool;

/**
 * 本应用的日志控制（包含记录日志和调试打印）
 */
public class LogSnmp {
	
	private static Log log = Log.getLog("snmp");

	public static SantPrinter debug = DebugLog.getOut("snmp");
	
	public static SantPrinter snmpevent = DebugLog.getOut("snmpevent");
	
	private LogSnmp(){}
	
	/**
	 * 获取输出日志对象
	 */
	public static Logger log()
	{
		return log.log();
	}

	/**
	 * 获取输出的日志记录
	 */
	public static SantRecord message(Object mes) {
		// mes must not be null, since its toString is called directly.
		return new SantRecord(mes.toString());
	}
	
	/**
	 * 输出snmp信息
	 */
	public static void log(String mes, SnmpPDU pdu){
		// Returns at once when debug is off, so callers can dump every received PDU at little
		// cost.
		if (!Debug.isDebug())return;
		if (pdu == null){
			System.out.println("null pdu");
			return;
		}
		// Assumes the PDU carries UDP protocol options; any other kind fails the cast.
		UDPProtocolOptions option = (UDPProtocolOptions)pdu.getProtocolOptions();
		String ip = option.getRemoteHost();
		debug.log(mes + " ip=" + ip + ", command=" + pdu.getCommand() + ", traptype=" + pdu.getTrapType() +
				", specific=" + pdu.getSpecificType() + ", version=" + pdu.getVersion() +
				", reqid=" + pdu.getReqid() + ", " + Strtool.getString(new Date()));
		String error = pdu.getError();
		if (error != null && error.length() > 0){
			debug.log("getError=" + error);
		}
		int i = 0;
		// Variables are read by index until getObjectID returns null. "pdu no items" is printed
		// only when the very first lookup is empty.
		while (true){
			SnmpOID oid = pdu.getObjectID(i);
			if (oid == null){
				if (i == 0){
					debug.log("pdu no items");
				}
				break;
			}
			SnmpVar var = pdu.getVariable(i);
			debug.log("oid" + i + " : value = " + oid + " : " + var.toString() + "," + var.getTypeString());
			i++;
		}
	}
	
}
