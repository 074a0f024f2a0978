/*
 * Runs one device search on its own thread. It registers a SearchClient on the shared SNMP
 * session, first sends a UDP scan request to the agents already known so their MAC addresses
 * refresh, then probes the target range with SNMP GET requests for sysDescr and sysObjectID, and
 * then sends the UDP scan request to the range. UDP replies that arrive after the MAC phase and
 * that point to unknown or offline devices are collected in disableIp. Progress is a Counter of
 * ONE_DELAY ticks, sized up front and advanced by sends and sleeps. After the receive wait, the
 * client is removed; for SNMPv3, engine table entries cached for this search are then pruned.
 */
package brasanex.snmpm.api;

import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpEngineTable;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;

import java.util.ArrayList;
import java.util.Set;

import brasanex.log.Debug;
import brasanex.snmpm.io.AppService;
import brasanex.tool.LevelPool;
import brasanex.tool.Tool;

public class SearchTask implements Runnable{
	private final long RECEIVE_DELAY=5000;    //5000    //接受pdu最久延時時間
	private final long ONE_DELAY=125;         //125     //發送一個IP的延時時間
	private final long UDP_DELAY=200*10;      //2000    //用UDP廣播方式時，延時時間
	private final long GETMAC_DELAY=200*10;   //獲得MAC時，延時時間
	
	/**
	 * Time waited after client.addAgentReal(); the IPv4 branch also counts it in the progress
	 * total.
	 */
	private final long ADD_REAL_DELAY=3000;
	
	private AppService service;
	private SnmpAPI snmpApi;
	private SnmpSession session;
	private SearchData sdata;
	private LevelPool pool;
	private int clientid;
	private SearchClient client;
	private ArrayList registeredIps=new ArrayList();
	private boolean snmpv3;
	private Counter counter;
	/**
	 * Upper limit on the size of AgentBuffer; once it is reached, processIPs stops sending.
	 */
	private int maxDevices;
	private SearchUDP searchUDP;
	/**
	 * Comma-separated list written by the UDP receiver thread through UDPListener and read by the
	 * search thread, hence volatile.
	 */
	private volatile String disableIp="";
	/**
	 * True while replies to the MAC query are expected; during that window the listener only
	 * updates MAC addresses and adds nothing to disableIp.
	 */
	private boolean getMacing;
	private boolean stopByClient;
	
	public SearchTask(AppService service,SearchData sdata,LevelPool pool) {
		Debug.out.println("new search!!!");
		this.service=service;
		this.snmpApi=service.getSnmpAPI();
		this.session=service.getSnmpSession();
		this.sdata=sdata;
		this.pool=pool;
		this.snmpv3=(sdata.getVersion()==3);
		maxDevices=service.getSearchIO().getMaxDevices();
		// A non-positive configured limit falls back to 5 devices.
		if(maxDevices<=0) maxDevices=5;
	}
	
	/**
	 * Called from another thread. The flag is checked between phases, and closing the UDP socket
	 * ends the receiver loop.
	 */
	public void stopSearch() {
		stopByClient=true;
		if(searchUDP!=null)
			searchUDP.close();
		disableIp="";
	}
	
	/**
	 * sdata is marked complete and written out whatever happened, including when runSearch
	 * returned early for an invalid range.
	 */
	public void run() {		
		//主函數，開始搜索
		Debug.out.println("start search");
		try {
			runSearch();
		} catch(Exception e) {
			LogSnmp.log().log(LogSnmp.message(e));
			removeClient();
		}
		//mark complete of search
		synchronized(sdata) {
			sdata.complete();
			try {
				service.getSearchIO().writeComplete(sdata);
			} catch(Exception e) {
				LogSnmp.log().log(LogSnmp.message(e));
			}
		}
		Debug.out.println("end search!!!!!");
	}
	private void runSearch() {
		if(!sdata.validIP()) return;
		//add to allclients
		addClient();
		
		long recDelay=RECEIVE_DELAY;
		int sleepSec;
		try {
			AgentTmp.instance().clear();
			
			if(sdata.getVersion6()) {
				Debug.out.println("ipv6="+sdata.getStartip());
				String ipv6=sdata.getStartip();
				recDelay+=2000;//延時
				//如果是ff02::1廣播地址，延時加長
				if("ff02::1".equals(ipv6)) { 
					recDelay+=2000;								
				}
				searchUDP=new SearchUDP(ipv6);
				// For an IPv6 unicast target, recDelay is 7000 and the single-address send time is
				// 4200, so the total is (5000+7000+4200)/125 = 129 ticks; for ff02::1, recDelay is
				// 9000, giving 145.
				counter=new Counter((RECEIVE_DELAY+recDelay+searchUDP.getSendMilliSeconds())/ONE_DELAY);
				searchUDP.addSearchUDPListener(new UDPListener());
								
				//獲取mac過程
				getMacing=true;
				searchUDP.connectAndGetMac();
				// The sleep leaves time for MAC replies to arrive while getMacing is still true.
				Thread.sleep(GETMAC_DELAY);
				updateProgressBar(GETMAC_DELAY);
				getMacing=false;

				sendSearchPDU(ipv6);
				
			} else {
				RangeIP ips=new RangeIPv4(sdata.getStartip(),sdata.getEndip());
				// A second range object is needed because processIPs consumes ips through nextIP,
				// and the UDP broadcast must walk the same addresses again.
				RangeIP udpIps=new RangeIPv4(sdata.getStartip(),sdata.getEndip());
				searchUDP=new SearchUDP(udpIps);								
				// Example for 254 addresses: 254 + 4000/125 = 286, plus UDP send 5470/125 = 43,
				// plus 2000/125 = 16, plus 3000/125 = 24, giving a total of 369 ticks.
				long processBar=ips.getIpCount()+(recDelay-1000)/ONE_DELAY;
				
				//計算需要總進度
				processBar+=searchUDP.getSendMilliSeconds()/ONE_DELAY;								
				processBar+=GETMAC_DELAY/ONE_DELAY;
				processBar+=ADD_REAL_DELAY/ONE_DELAY;
				counter=new Counter(processBar);
				searchUDP.addSearchUDPListener(new UDPListener());
				
				//獲取mac過程				
				getMacing=true;
				searchUDP.connectAndGetMac();				
				Thread.sleep(GETMAC_DELAY);
				updateProgressBar(GETMAC_DELAY);
				getMacing=false;

				processIPs(ips);
			}
			
			if(!stopByClient) {
				// Waits UDP_DELAY before the broadcast; the broadcast is skipped entirely once the
				// client has stopped the search.
				Thread.sleep(UDP_DELAY);
				processUDP(searchUDP); //發送UDP廣播
			}
			
			// Addresses collected during the broadcast are handed to sdata only if there are any
			// and the search was not stopped.
			if(disableIp.length()>0 && !stopByClient) {
				sdata.setDisableIp(disableIp);
			}
		} catch(Exception e) {
			LogSnmp.log().log(LogSnmp.message(e));
    	}						
		
		// Waits recDelay in whole seconds for late SNMP responses, each second advancing progress
		// by 1000/125 = 8 ticks.
		sleepSec=(int)(recDelay/1000);
		for(int i=0;i<sleepSec && !stopByClient;i++) {
			Tool.sleep(1000);
			updateProgressBar(1000);
		}

		//接受完成
		if(!stopByClient) {
			client.addAgentReal();
			sleepSec=(int)(ADD_REAL_DELAY/1000);
			for(int i=0;i<sleepSec;i++) {
				Tool.sleep(1000);
				updateProgressBar(1000);
			}
		}
		
		//從allclients列表中移走
		removeClient();
	
		// Only addresses probed in this run are considered, and an entry is removed only if the
		// client does not report that address among existing devices.
		if(snmpv3) {
			//要是現有設備中沒有這個ip就清除這個snmpengine，因為snmpapi中snmpengine表永遠不會被清空
			//只用於snmpV3
			Set existIps=client.getExistips();
			SnmpEngineTable enginetable=snmpApi.getSnmpEngine();
			Debug.out.println("snmpv3333 registeredIps size="+registeredIps.size());
			for(int i=0;i<registeredIps.size();i++) {
				String ip=(String)registeredIps.get(i);
				if(existIps.contains(ip)) continue;
				if(enginetable.getEntry(ip,sdata.getSnmpport())!=null)
					enginetable.removeEntry(ip,sdata.getSnmpport());
			}
		}
	}
	private void removeEngine(String remoteip,int port) throws SnmpException {
		SnmpEngineTable enginetable=snmpApi.getSnmpEngine();
		if(enginetable.getEntry(remoteip,port)!=null)
			enginetable.removeEntry(remoteip,port);
	}
	private void updateProgressBar(long milliSec) {
		// Converts elapsed time to ticks, so 2000 ms adds 16. Write errors are ignored here,
		// unlike in updateSendMes.
		counter.add(milliSec/ONE_DELAY);		
		sdata.setIpper(counter.getPercent());
		try {
			service.getSearchIO().writeSendMes(sdata);
		} catch(Exception e) {}
	}
	private void addClient() {
		client=new SearchClient(service,sdata,pool);
		// The returned ID is stamped on every outgoing PDU so that responses are routed to this
		// client.
		clientid=session.addSnmpClientWithID(client);
		client.setClientid(clientid);			
	}		
	private void removeClient() {
		session.removeSnmpClientWithID(clientid);
	}
	/**
	 * Stops early, returning false, on cancel or once AgentBuffer holds maxDevices agents; in the
	 * second case it also sets status 1. With SNMPv3, addresses already buffered are not sent to
	 * and not delayed, but they still count toward progress.
	 */
	private boolean processIPs(RangeIP ips) {
		String ip;
		while((ip=ips.nextIP())!=null) {
			if(sdata.getCancel()) return false;
			if(tooManyUps()) {
				sdata.setStatus(1);
				return false;
			}
			if(snmpv3==false || !deviceExist(ip)) {
				sendSearchPDU(ip);
				Tool.sleep(ONE_DELAY);
			}
			//更新進度條
			counter.add(1);
			updateSendMes();
		}
		return true;
	}
	private boolean processUDP(SearchUDP searchUDP) {				
		try {												
			searchUDP.connectAndSendPDU();									
		} catch(Exception e) {
			LogSnmp.log().log(LogSnmp.message(e));							
			return false;
		} finally {
			// Closing in finally also stops the Receiver thread once the broadcast is done.
			searchUDP.close();
		}
		return true;
	}
	private boolean tooManyUps() {
		if(AgentBuffer.instance().size()>=maxDevices)
			return true;
		return false;
	}
	public boolean deviceExist(String ip) {
		Agent agent=AgentBuffer.instance().getAgent(ip);
		if(agent!=null)
			return true;
		return false;
	}
	private void updateSendMes() {
		sdata.setIpnum(sdata.getIpnum()+1);
		sdata.setIpper(counter.getPercent());
		try {
			service.getSearchIO().writeSendMes(sdata);
		} catch(Exception e) {
			LogSnmp.log().log(LogSnmp.message(e));
		}
	}
	private boolean sendSearchPDU(String ip) {
		try {
			SnmpPDU pdu;
			if(snmpv3) {
				// The address is recorded before sending so that the later engine cleanup covers
				// it even if the send fails.
				registeredIps.add(ip);
			}			
			
			pdu=SnmpMTool.createGetPDU(snmpApi,session, new SearchSnmpEntry(ip,sdata));
					
			pdu.setClientID(clientid);

			pdu.addNull(new SnmpOID(".1.3.6.1.2.1.1.1.0"));//sysDescr
			pdu.addNull(new SnmpOID(".1.3.6.1.2.1.1.2.0"));//systemObjectID 
			
			try {
				session.send(pdu);
			} catch(SnmpException e) {
				String strerror=e.toString();
				// Only an SNMPv3 send whose error text contains "authenticate" past position 0 is
				// retried. The cached remote engine entry is dropped, the PDU rebuilt and sent
				// once more; a second failure reaches the outer catch and returns false.
				if(!snmpv3 || strerror.indexOf("authenticate")<=0) {
					throw e;
				}
				//remove the cached remote engine and send again
				removeEngine(ip,sdata.getSnmpport());
				pdu=SnmpMTool.createGetPDU(snmpApi,session, new SearchSnmpEntry(ip,sdata));
				pdu.setClientID(clientid);
				pdu.addNull(new SnmpOID(".1.3.6.1.2.1.1.1.0"));//sysDescr
				pdu.addNull(new SnmpOID(".1.3.6.1.2.1.1.2.0"));//systemObjectID 
				session.send(pdu);
			}
			
			
		} catch(Exception e) {
			LogSnmp.log().log(LogSnmp.message(e));
			return false;
		}
		return true;
	}
	
	
	
	/**
	 * Runs on the Receiver thread of SearchUDP.
	 */
	private class UDPListener implements SearchUDPListener {
		public void receivedUDP(String ip,String value) {
			Agent agent;
			Agent atmp;						
			agent=AgentBuffer.instance().getAgent(ip);
			atmp=AgentTmp.instance().getAgent(ip);
			String macaddr=SearchUDP.getMacaddr(value);
			boolean needHttp=false;
			// Three cases: an address in neither buffer is new; a buffered agent gets its MAC
			// updated and is flagged only if its device is offline; an address only in AgentTmp
			// just gets its MAC updated.
			if(agent==null && atmp==null) { //不在
				needHttp=true;					
			} else if(agent!=null) {//设备存在要看是否在线
				agent.setMacaddr(macaddr);						
				Device device=agent.getDevice();
				if(device!=null && device.getConnect()==false) //在并且不在线
					needHttp=true;
			} else if(atmp!=null) {
				atmp.setMacaddr(macaddr);						
			}
			if(needHttp && !getMacing) {
				if(disableIp!=null && disableIp.length()!=0) disableIp+=",";
				disableIp+=ip;
			}				
		}
		public void passedMilliSeconds(int millisec) {
			updateProgressBar(millisec);
		}						
	}
}
