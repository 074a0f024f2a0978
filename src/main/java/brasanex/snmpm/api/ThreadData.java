/*
 * A thread that registers itself as an SNMP client on the shared session and polls forever. In
 * each round it walks AgentBuffer's agents, sending the device's model PDU when needed and then
 * every data PDU. Every response arrives in callback and is passed to
 * AgentBuffer.processReceivePDU. The constructor connects the buffer to the agent and device IO
 * before the thread starts.
 */
package brasanex.snmpm.api;

import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpClient;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;

import java.util.Collection;
import java.util.Iterator;

import brasanex.snmpm.io.AppService;
import brasanex.tool.Tool;

public class ThreadData extends Thread implements SnmpClient {
	public static final int POLLING_TIME=5000;
	private SnmpAPI snmpApi;
	private SnmpSession session;
	private AgentBuffer agentBuf;
	
    public ThreadData(AppService service) {
    	this.snmpApi=service.getSnmpAPI();
    	session=service.getSnmpSession();
    	agentBuf=AgentBuffer.instance();
    	agentBuf.setAgentIO(service.getAgentIO());
    	agentBuf.setDeviceIO(service.getDeviceIO());
    }

    public void run() {
    	session.addSnmpClient(this);    	
    	sendPDU();
    }

    private void sendPDU() {
    	long start;
    	long interval;    	
    	// The collection is fetched once before the loop and iterated again each round.
    	Collection agents=agentBuf.getAgents();
    	while(true) {
    		start=System.currentTimeMillis();
    		try {
					sendPDUOne(agents);
    		} catch(Exception e) {
    		}
    		interval=(System.currentTimeMillis()-start);
    		// Sleeps for the rest of the 5000 ms period; for example, a 1200 ms round sleeps 3800
    		// ms, and a round over 4990 ms starts the next one at once.
    		interval=POLLING_TIME-interval;
    		if(interval>10) Tool.sleep(interval);
    	}
    }
    private void sendPDUOne(Collection agents) {
    	try {
				Iterator it=agents.iterator();
				int deviceCount=0;
				while(it.hasNext()) {
					Agent agent=(Agent)it.next();
					Device device=agent.getDevice();
					
					if(device.needSendModel()) {
						SnmpPDU pdu=device.getModelPDU(snmpApi,session);
						// A failed send is logged and skipped; any other exception ends the
						// current round early.
						try {				
							session.send(pdu);
						} catch(Exception e) {
							LogSnmp.log().log(LogSnmp.message(e));
						}
					}	
					
					int size=device.getDataPDUSize();
					for(int i=0;i<size;i++) {
						SnmpPDU pdu=device.getDataPDU(i,snmpApi,session);
						try {
							session.send(pdu);
						} catch(Exception e) {
							LogSnmp.log().log(LogSnmp.message(e));
						}
					}
					deviceCount++;
					//每5个设备延时50毫秒
					if(deviceCount%5==0) Tool.sleep(50); 
				}
    	} catch(SnmpException e) {
    		LogSnmp.log().log(LogSnmp.message(e));
    	} catch(Exception e) {
    		LogSnmp.log().log(LogSnmp.message(e));
    	}
    	
    }

	/**
	 * Accepts every response by returning true, and authenticate below accepts any community.
	 */
	public boolean callback(SnmpSession session,SnmpPDU pdu,int requestID) {
		agentBuf.processReceivePDU(pdu);
		return true;
	}
	public boolean authenticate(SnmpPDU pdu,String community) {return true;}
	public void debugPrint(String debugOutput) {}
}
