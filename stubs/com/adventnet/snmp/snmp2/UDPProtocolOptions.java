// 桩: 商业 SNMP 库的替身, 在 SNMP4J 之上
package com.adventnet.snmp.snmp2;

public class UDPProtocolOptions {

	private String remoteHost;

	int remotePort;

	public UDPProtocolOptions(String remoteHost, int remotePort) {
		this.remoteHost = remoteHost;
		this.remotePort = remotePort;
	}

	public String getRemoteHost() {
		return remoteHost;
	}
}
