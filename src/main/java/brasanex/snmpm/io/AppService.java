/*
 * Gives the search and poll code the shared SNMP API and session and the three output sinks.
 */
package brasanex.snmpm.io;

import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpSession;

public interface AppService {

	SnmpAPI getSnmpAPI();

	SnmpSession getSnmpSession();

	SearchIO getSearchIO();

	AgentIO getAgentIO();

	DeviceIO getDeviceIO();
}
