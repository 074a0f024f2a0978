/*
 * Singleton of the agents being polled, holding its own map apart from AgentTmp's instance while
 * reusing its map methods. Received pdus are routed here by sender address.
 */
package brasanex.snmpm.api;

import com.adventnet.snmp.snmp2.SnmpPDU;

import brasanex.snmpm.io.AgentIO;
import brasanex.snmpm.io.DeviceIO;

/**
 * 正在轮询的 agent, 按 ip
 */
public class AgentBuffer extends AgentTmp {

	private static AgentBuffer buffer = new AgentBuffer();

	private AgentIO agentIO;

	private DeviceIO deviceIO;

	public static AgentBuffer instance() {
		return buffer;
	}

	public void addAgent(Agent agent) {
		super.addAgent(agent);
		// agentIO must be set before the first addition; each agent is reported right after it is
		// stored.
		agentIO.writeAgent(agent);
	}

	public void setAgentIO(AgentIO agentIO) {
		this.agentIO = agentIO;
	}

	public DeviceIO getDeviceIO() {
		return deviceIO;
	}

	public void setDeviceIO(DeviceIO deviceIO) {
		this.deviceIO = deviceIO;
	}

	/**
	 * 交给来源地址的设备, 未知地址不处理
	 */
	public void processReceivePDU(SnmpPDU pdu) {
		// Looked up by the pdu's remote host string, which must be written the same way as the
		// agent's ip; pdus from other senders are dropped.
		Agent agent = getAgent(pdu.getProtocolOptions().getRemoteHost());
		if (agent != null) {
			agent.getDevice().processReceivePDU(pdu, deviceIO);
		}
	}
}
