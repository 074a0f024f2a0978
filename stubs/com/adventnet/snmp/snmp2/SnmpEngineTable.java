// 桩: 商业 SNMP 库的替身, 读写 SNMP4J MPv3 缓存的引擎号
package com.adventnet.snmp.snmp2;

import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv3;
import org.snmp4j.smi.UdpAddress;

public class SnmpEngineTable {

	private MPv3 mpv3;

	SnmpEngineTable(Snmp snmp) {
		mpv3 = (MPv3)snmp.getMessageProcessingModel(MPv3.ID);
	}

	public Object getEntry(String ip, int port) {
		return mpv3.getEngineID(new UdpAddress(ip + "/" + port));
	}

	public void removeEntry(String ip, int port) {
		mpv3.removeEngineID(new UdpAddress(ip + "/" + port));
	}
}
