/*
 * Handles replies to a discovery search. callback checks the sender's IP and the two requested
 * system variables, and picks a vendor from the keyoid value. If no vendor matches, it probes the
 * ups-mib model OID once more. Matches are handed to the shared pool, where AgentAppendor builds
 * new agents into AgentTmp and updates the counters in sdata. addAgentReal, called afterwards,
 * moves those agents into AgentBuffer unless their MAC address is already there.
 */
package brasanex.snmpm.api;

import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpClient;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

import brasanex.log.Debug;
import brasanex.snmpm.io.AppService;
import brasanex.snmpm.mib.MibVendor;
import brasanex.snmpm.mib.MibVendorFactory;
import brasanex.tool.LevelPool;
import brasanex.tool.Tool;

/**
 * snmp搜索回调类
 */

public class SearchClient implements SnmpClient {
	
	private SearchData sdata;
	
	private int clientid;
	
	private AppService service;
	
	/**
	 * Collects every IP handed to AgentAppendor, including ones already present in AgentBuffer.
	 */
	private Set existips = new HashSet();
	
	private LevelPool pool;
	
	private int maxDevices;				//最大允许产品数
	
	private AgentBuffer agentBuf;
	
	private AgentTmp agentTmp;
	
	public SearchClient(AppService service, SearchData sdata, LevelPool pool){
		this.service = service;
		this.sdata = sdata;
		this.pool = pool;
		agentBuf = AgentBuffer.instance();
		agentTmp = AgentTmp.instance();
		maxDevices = service.getSearchIO().getMaxDevices();
		// A zero or negative limit from the search IO falls back to 5 devices.
		if (maxDevices <= 0){
			maxDevices = 5;
		}
	}
	
	public void setClientid(int clientid) {
		this.clientid = clientid;
	}

	public Set getExistips() {
		return existips;
	}

	public MibVendor getVendor(String keyoid){
		return MibVendorFactory.instance().getVendor(keyoid);
	}

	/**
	 * Returns true on every path. If keyoid matches no vendor and the reply lacks the ups-mib
	 * model variable, the same IP is asked again with that OID added. That second reply comes back
	 * here: a non-null model value selects the ups-mib vendor, while a null value adds nothing.
	 */
	public boolean callback(SnmpSession session, SnmpPDU pdu, int mode) {

		UDPProtocolOptions option = (UDPProtocolOptions)pdu.getProtocolOptions();
		
		SnmpVar agentvar = pdu.getVariable(new SnmpOID(".1.3.6.1.2.1.1.1.0"));
		SnmpVar keyoidvar = pdu.getVariable(new SnmpOID(".1.3.6.1.2.1.1.2.0"));

		String ip = option.getRemoteHost();
		if (!Tool.validIP(ip) && !Tool.validIPv6(ip)){
			Debug.out.println("ip error:" + ip);
			return true;
		}
		
		try{

			if(agentvar == null || keyoidvar == null) {
				Debug.out.println("Search Var is null,IP="+ip);
				return true;
			}
			String keyoid = keyoidvar.toString();
			MibVendor vendor = getVendor(keyoid);
			//如果没找到，继续探测ups-mib
			if (vendor == null){
				SnmpVar model = pdu.getVariable(new SnmpOID(".1.3.6.1.2.1.33.1.1.2.0"));
				if (model == null){
					pool.submit(new SearchModelPDU(ip, ".1.3.6.1.2.1.33.1.1.2.0"));
				}else if (model.toValue() != null){
					//找到ups-mib型号，按ups-mib处理
					vendor = getVendor(".1.3.6.1.2.1.33");
				}
			}
			// The limit is checked against AgentBuffer's size at this moment; agents waiting in
			// AgentTmp are not counted.
			if (vendor != null && agentBuf.size() < maxDevices){
				pool.submit(new AgentAppendor(ip, vendor));
			}
		}catch (Exception e){
			LogSnmp.log().log(Level.INFO, e.toString());
		}
		
		return true;
	}

	private class SearchModelPDU implements Runnable{
		
		private String ip;
		
		private String modeloid;
		
		public SearchModelPDU(String ip, String modeloid){
			this.ip = ip;
			this.modeloid = modeloid;
		}

		/**
		 * Failures while building or sending are ignored, so that IP is simply not probed further.
		 */
		public void run() {
			SnmpAPI snmpApi = service.getSnmpAPI();
			SnmpSession session = service.getSnmpSession();
			try {
                SnmpPDU pdu = SnmpMTool.createGetPDU(snmpApi, session, new SearchSnmpEntry(ip, sdata));
				// Tags the request with this client's id, the same id used for the search replies.
				pdu.setClientID(clientid);
				pdu.addNull(new SnmpOID(".1.3.6.1.2.1.1.1.0")); 
				pdu.addNull(new SnmpOID(".1.3.6.1.2.1.1.2.0"));				
				pdu.addNull(new SnmpOID(modeloid));
				session.send(pdu);
			} catch (Exception e) {
			}
		}
	}
	
	private class AgentAppendor implements Runnable{
		
		private String ip;
		
		private MibVendor vendor;
		
		public AgentAppendor(String ip, MibVendor vendor){
			this.ip = ip;
			this.vendor = vendor;
		}

		/**
		 * The counters rise for every submitted IP, but a new Agent is built only when AgentBuffer
		 * has none for that IP. New agents go to AgentTmp, not straight into the buffer.
		 */
		public void run() {
			existips.add(ip);
			sdata.setAgentnum(sdata.getAgentnum()+1);
			sdata.setUpsnum(sdata.getUpsnum()+1);
			Agent agent = agentBuf.getAgent(ip);
			try{
				if (agent == null){
                    agent = new Agent(new SearchSnmpEntry(ip, sdata), vendor, true);
					Device device = agent.getDevice();
					device.setUpsareaid(sdata.getUpsareaid());
					agentTmp.addAgent(agent);
				}
				service.getSearchIO().writeReceiveMes(sdata);
			} catch (Exception e){
				LogSnmp.log().log(LogSnmp.message(e));
			}
		}
	}
	
	/**
	 * 将临时列表中mac未重复的agent加入正式缓冲
	 */
	public void addAgentReal(){
		Collection c = agentTmp.getAgents();
		Iterator it = c.iterator();
		while (it.hasNext()){
			Agent agent = (Agent)it.next();
			if (!macExist(agent)){
				sdata.setAgentadd(sdata.getAgentadd()+1);
				sdata.setUpsadd(sdata.getUpsadd()+1);
				agentBuf.addAgent(agent);
				try{
					service.getSearchIO().writeReceiveMes(sdata);
				} catch (Exception e){
					LogSnmp.log().log(LogSnmp.message(e));
				}
			}
		}
	}
	
	private boolean macExist(Agent agent){
		String macaddr = agent.getMacaddr();
		// An empty MAC never counts as a duplicate, so agents without a MAC are always added.
		if (macaddr.length() == 0){
			return false;
		}
		Collection c = agentBuf.getAgents();
		Iterator it = c.iterator();
		while (it.hasNext()){
			Agent tmp = (Agent)it.next();
			String tmpMac = tmp.getMacaddr();
			if (tmpMac.equals(macaddr)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Accepts every PDU, whatever community it carries.
	 */
	public boolean authenticate(SnmpPDU pdu, String community) {
		return true;
	}

	public void debugPrint(String debugOutput) {
	}
	

}
