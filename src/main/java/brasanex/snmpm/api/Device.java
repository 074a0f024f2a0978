/*
 * Polls one agent over SNMP and turns its replies into stored values and UPS events. The poller
 * asks for model and data GET PDUs. Each data round counts as an unanswered send, and each get
 * response resets that count. processReceivePDU saves the DeviceIO and queues replies on a static
 * data pool. DataTask then routes each reply by request id to processModel or processData, which
 * write values through DeviceIO and derive status events. Every event goes through processEvent
 * onto a static event pool. There EventTask checks it against curEvents, which holds the active
 * events, before writing it.
 */
package brasanex.snmpm.api;

import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;

import java.util.Collection;
import java.util.Iterator;

import brasanex.event.ConstTrap;
import brasanex.event.SnmpTrap;
import brasanex.event.TrapItem;
import brasanex.snmpm.data.ConstSnmpData;
import brasanex.snmpm.data.UpsStatusEx;
import brasanex.snmpm.io.DeviceIO;
import brasanex.snmpm.mib.EventItem;
import brasanex.snmpm.mib.MibVendor;
import brasanex.snmpm.mib.OidItem;
import brasanex.snmpm.mib.dell.MibVendorDell;
import brasanex.tool.LevelPool;

/**
 * 设备主对象
 */
public class Device {
	
	/**
	 * Only used as the starting value of oldTestresult, which this class stores but never
	 * compares.
	 */
	public static final int TEST_AGENT_START = -1;		//测试启动

	/**
	 * needSendModel allows this many model requests after each reset of modelCount.
	 */
	public static final int GET_MODEL_COUNT = 5;		//获取模式消息
	
	//断开消息累计数
	public static final int DISCONNECT_COUNT = 5;

	/**
	 * DataTask compares a response's request id with these two values to tell a model reply from a
	 * data reply.
	 */
	public static final int REQID_MODEL = 1000;//取model的请求Id
	
	public static final int REQID_DATA = 1001;//取data的请求Id

	private boolean connect;			//是否与agent已连接
	
	private int modelCount;			//获取model的累计数
	
	/**
	 * Raised once per data round by getDataPDUSize and set back to 0 by each get response, so it
	 * counts rounds with no answer.
	 */
	private int sendCount;				//发送累计数
	
	/**
	 * inLines and outLines stay within 1..3 through their setters; below 3, processPDU skips OIDs
	 * of the matching line type.
	 */
	private int inLines = 1;
	
	private int outLines = 1;
	
	private MibVendor vendor;			//设备oids及厂家

	private Agent pAgent;
	
	private int upsareaid;								//upsarea编号
	
	/**
	 * Events currently set, keyed by trap id, used to drop repeated set events and to pair clear
	 * events with the event they clear.
	 */
	private CurrentEvents curEvents = new CurrentEvents();					//当前记录
	
	private UpsStatusEx status = new UpsStatusEx();
	
	private DeviceIO deviceIO;
	
	/**
	 * Rebuilt by resetPDUOids whenever the connection is lost, which drops whatever the old
	 * objects had learned from adjustOids.
	 */
	private SnmpPDUChange modelOids;
	
	private SnmpPDUChange dataOids;
	
	/**
	 * Static, so every Device shares one data queue and one event queue; events are queued apart
	 * from PDU data.
	 */
	private static LevelPool dataPool = new LevelPool(1);
	
	private static LevelPool eventPool = new LevelPool(1);

    private int oldTestresult = TEST_AGENT_START;
	
	public int getOldTestresult() {
		return oldTestresult;
	}

	public void setOldTestresult(int oldTestresult) {
		this.oldTestresult = oldTestresult;
	}

	public Device(Agent pAgent, boolean searched){
		this.pAgent = pAgent;
		this.vendor = pAgent.getVendor();
		resetPDUOids();
        // Starting connected means the first get response changes nothing in setConnect, so no
        // Established event is written for a fresh device.
        connect = true;		//默认连接
	}
	
	/**
	 * Marks the device as lost without going through processEvent, so the loss is recorded in
	 * curEvents but not written; a later setConnect(true) still fires Established.
	 */
	public void initConnectLost(){
		connect = false;
		curEvents.clear();
		resetPDUOids();
		curEvents.add(new EventItem(ConstTrap.ID_ushaCommunicationLost));
	}
	
	private void resetPDUOids(){
		modelOids = new SnmpPDUChange(vendor.getType(), REQID_MODEL, vendor.getModelOids());
		dataOids = new SnmpPDUChange(vendor.getType(), REQID_DATA, vendor.getDataOids());
	}
	
	public Agent getPAgent() {
		return pAgent;
	}
	
	public UpsStatusEx getStatus() {
		return status;
	}

	public void resetSendCount(){
		sendCount = 0;
		setConnect(true);
	}
	
	/**
	 * Worked example: with sendCount at 5, the sixth call makes it 6, clamps it back to 5 and sets
	 * the state to disconnected. Later calls do the same, but setConnect returns early, so Lost is
	 * raised only once.
	 */
	public void addSendCount() {
		if (++sendCount > DISCONNECT_COUNT){
			sendCount = DISCONNECT_COUNT;
			setConnect(false);
		}
	}

	public boolean getConnect() {
		return connect;
	}

	/**
	 * Events fire only on a real change. Going back to connected clears modelCount, so the model
	 * is asked for again up to GET_MODEL_COUNT times.
	 */
	public void setConnect(boolean connect) {
		if (this.connect == connect)return;
		this.connect = connect;
		if (this.connect){
			modelCount = 0;
			processEvent(new EventItem(ConstTrap.ID_ushaCommunicationEstablished));
		} else{
			processEvent(new EventItem(ConstTrap.ID_ushaCommunicationLost));
		}
	}

	public boolean needSendModel() {
		// Post-increment: calls made while modelCount is 0..4 return true, so the sixth call after
		// a reset returns false.
		if (modelCount++ < GET_MODEL_COUNT){
			return true;
		}
		return false;
    }

	public int getInLines() {
		return inLines;
	}

	public void setInLines(int inLines) {
		// Out-of-range values are ignored, so a bad model reading keeps the previous count.
		if (inLines < 1 || inLines > 3){
			return;
		}
		this.inLines = inLines;
	}

	public int getOutLines() {
		return outLines;
	}

	public void setOutLines(int outLines) {
		if (outLines < 1 || outLines > 3){
			return;
		}
		this.outLines = outLines;
	}

	/**
	 * 获取取Model的引导pdu
	 */
	public SnmpPDU getModelPDU(SnmpAPI snmpApi, SnmpSession session) throws Exception{
        SnmpPDU pdu = SnmpMTool.createGetPDU(snmpApi, session, pAgent); 
		modelOids.addNull(0, pdu, inLines, outLines);
		return pdu;	
	}
	
	/**
	 * Asking for the size counts as sending a round, so a poller that calls this each cycle
	 * reaches disconnection once six rounds go unanswered.
	 */
	public int getDataPDUSize(){
		addSendCount();
		return dataOids.size();
	}
	
	/**
	 * 获取主循环pdu
	 */
	public SnmpPDU getDataPDU(int pduIndex, SnmpAPI snmpApi, SnmpSession session) throws Exception{
        SnmpPDU pdu = SnmpMTool.createGetPDU(snmpApi, session, pAgent); 
		dataOids.addNull(pduIndex, pdu, inLines, outLines);
		return pdu;
	}


	/**
	 * Traps are dropped while disconnected. A get response restores the connection on the calling
	 * thread before it is queued. Other commands are still submitted, but DataTask's switch
	 * ignores them.
	 */
	public void processReceivePDU(SnmpPDU pdu, DeviceIO deviceIO) {
        // Saved here because DataTask, processPDU and its helpers write through this field.
        this.deviceIO = deviceIO;
		byte command = pdu.getCommand();
		//-92: trap, -89: v2 trap, -94: get response
		if (command == -92 || command == -89){
			if (!getConnect()){
				return;
			}
		} else if(command == -94){
			resetSendCount();
		}
		dataPool.submit(new DataTask(command, pdu));
	}
	
	private class DataTask implements Runnable {
		
		private byte command;
		
		private SnmpPDU pdu;
		
		public DataTask(byte command, SnmpPDU pdu) {
			this.command = command;
			this.pdu = pdu;
		}

		/**
		 * A response is only processed when deviceIO.locate accepts this device, and replies with
		 * any other request id are ignored. Exceptions are logged and not rethrown, so one bad PDU
		 * does not reach the pool.
		 */
		public void run() {
			try{
				switch (command){
				case -94:
					if (deviceIO.locate(Device.this)){
						if (pdu.getReqid() == REQID_MODEL){
							modelOids.adjustOids(pdu);
							processModel(pdu);
						}
						else if (pdu.getReqid() == REQID_DATA){
							dataOids.adjustOids(pdu);
							processData(pdu);
						}
					}
					break;
				case -92:
				case -89:
					vendor.processTrap(Device.this, pdu);
				}
			} catch (Exception e) {
				LogSnmp.log().log(LogSnmp.message(e));
			}
		}
		
	}
	
	///////////////////////////////////

	public void processEvent(EventItem event){
		// The connection state is captured when the event is raised, so the task filters by that
		// state even if connect has changed before it runs.
		eventPool.submit(new EventTask(event, connect));
	}
	
	private class EventTask implements Runnable{
		private EventItem event;
		private boolean connect;
		
		public EventTask(EventItem event, boolean connect){
			this.event = event;
			this.connect = connect;
		}
		
		public void run(){
			Integer trapid = event.getTrapid();
			//没连上，只处理连接类消息
			if (!connect 
					&& trapid != ConstTrap.ID_ushaCommunicationEstablished
					&& trapid != ConstTrap.ID_ushaCommunicationLost){
				return;
			}
			TrapItem trapItem = SnmpTrap.getItem(trapid);
			if (trapItem == null){
				return;
			}
			//发生对应的清除消息
			if (trapItem.getClear()){
				// A clear event is written only if its related event is still set and was not
				// raised after the clear; otherwise the task ends without writing.
				Integer relateid = trapItem.getRelateid();
				//前面没设置此消息，则不处理
				EventItem relateEv = curEvents.getEvent(relateid);
				if (relateEv == null){
					return;
				}
				//清除得比较早，理论不会发生
				if (relateEv.getEventTime() > event.getEventTime()) {
					return;
				}
				curEvents.remove(relateid);				
			} else{
				//设置消息
				EventItem bufEv = curEvents.getEvent(trapid);
				//已设置则不处理
				if (bufEv != null){
					if (trapid != ConstTrap.ID_dellABMOn)return;
					if (bufEv.getStatus() == event.getStatus())return;
				}
				// Losing the connection wipes all active events and rebuilds both OID helpers, so
				// every condition can be raised again after reconnection.
				if (trapid == ConstTrap.ID_ushaCommunicationLost){
					curEvents.clear();
					resetPDUOids();
				}
				curEvents.add(event);
			}

			// Fetched again here so that events raised by setConnect before any PDU has arrived
			// still have a writer.
			deviceIO = AgentBuffer.instance().getDeviceIO();
			deviceIO.writeEvent(Device.this, event);
		}
	}

	//////////////////////////////////
	
	/**
	 * 处理产品model数据
	 */
	private void processModel(SnmpPDU pdu) {
		// Line counts are read before processPDU so that this same pass already filters line-type
		// OIDs by the new counts.
		OidItem item = vendor.getModelOid(ConstSnmpData.MODEL_INLINES);
		if (item != null){
			Integer value = item.getInteger(pdu);
			if (value != null){
				setInLines(value);
			}
		}

		item = vendor.getModelOid(ConstSnmpData.MODEL_OUTLINES);
		if (item != null){
			Integer value = item.getInteger(pdu);
			if (value != null){
				setOutLines(value);
			}
		}
		
		processPDU(pdu, vendor.getModelOids());
	}

	/**
	 * 处理snmp返回的数据
	 */
	private void processData(SnmpPDU pdu) {
		processPDU(pdu, vendor.getDataOids());
	}
	
	/**
	 * Walks the vendor's OID list once. Alarm status, ABM status and the two delays are set aside.
	 * Other string and integer values are written, and some integers are copied into status.
	 * Overload, status events, the alarm string and the delays are handled after the loop.
	 */
	private void processPDU(SnmpPDU pdu, Collection oids){		
		Iterator it = oids.iterator();
		
		LogSnmp.log("receive snmp", pdu);
		
		// Keys missing from this PDU leave these at 0, which sendStatusEvents then sees as inputs.
		int loadr = 0;
		int loads = 0;
		int loadt = 0;
		int batstatus = 0;
		int outsource = 0;
		int testresult = 0;
		String alarmStatus = null;
		OidItem onDelay = null;
		OidItem offDelay = null;
		
		while (it.hasNext()){			
			OidItem item = (OidItem)it.next();			
			int lineType = item.getLineType();
			Integer key = item.getKey();

			//需要另外处理的
			if (key == ConstSnmpData.DATA_ALARMSTATUS){				
				// Kept until after the loop so processAlarmString sees the status fields updated
				// in this pass.
				alarmStatus = vendor.getString(pdu, item);
				continue;
			}
			
			if (key == ConstSnmpData.DATA_ABMSTATUS){
				processABMStatus(pdu, item);
				continue;
			}
			
			if (key == ConstSnmpData.DATA_ONDELAY){
				onDelay = item;
				continue;
			}

			if (key == ConstSnmpData.DATA_OFFDELAY){
				offDelay = item;
				continue;
			}
			
			//输入线数不足3时跳过输入类oid
			if (lineType == 1 && inLines < 3){
				continue;
			}
			
			//输出线数不足3时跳过输出类oid
			if (lineType == 2 && outLines < 3){
				continue;
			}
			
			byte type = item.getType();
			//4: 字符串, 2: 整数
			if (type == 4){
				String value = vendor.getString(pdu, item);
				if (key == ConstSnmpData.MODEL_MODEL){
					if (value == null || value.trim().length() == 0){
						// A blank model string sets modelCount back to 0, so needSendModel allows
						// five more model requests.
						modelCount = 0;
					}
				}
				if (value != null){
					deviceIO.writeString(item.getKey(), value);
				}
			}else if (type == 2){
				Integer value = vendor.getInteger(pdu, item);
				if (value != null){
					
					if (key == ConstSnmpData.DATA_OUTPOWERR){
						loadr = value;
					} else if (key == ConstSnmpData.DATA_OUTPOWERS){
						loads = value;
					} else if (key == ConstSnmpData.DATA_OUTPOWERT){
						loadt = value;
					} else if (key == ConstSnmpData.DATA_BATSTATUS){
						batstatus = value;
						status.setBatstatus(batstatus);
					} else if (key == ConstSnmpData.DATA_OUTSOURCE){
						outsource = value;
						status.setOutsource(outsource);
					} else if (key == ConstSnmpData.DATA_TESTRESULT){
						testresult = value;
						status.setTestresult(testresult);
					} else if (key == ConstSnmpData.DATA_BATDISCH){
						status.setBatdisch(value);
					} else if (key == ConstSnmpData.DATA_INVOLTR){
						status.setInvoltr(value);
					}
					
					// Every non-null integer is written, including the ones not copied into
					// status.
					deviceIO.writeInteger(this, key, value);
				}
			}
		}
		
		status.setOverload(loadr, loads, loadt);

		sendStatusEvents(batstatus, outsource, testresult);
		
		if (alarmStatus != null){
			vendor.processAlarmString(this, alarmStatus, status);
		}
		
		writeDelayItem(pdu, onDelay);
		writeDelayItem(pdu, offDelay);
	}
	
	private void writeDelayItem(SnmpPDU pdu, OidItem item){
		if (item != null){
			Integer value = vendor.getInteger(pdu, item);			
			deviceIO.writeInteger(this, item.getKey(), value);
		}
		
	}

	/**
	 * 处理dell abm状态变更消息
	 */
	private void processABMStatus(SnmpPDU pdu, OidItem item) {
		// Values 5 or 6 raise ABM off, and 1..4 raise ABM on carrying the value; any other value
		// raises no event but is still written.
		Integer value = vendor.getInteger(pdu, item);
		if (value != null){
			int abmValue = value;
			if (abmValue == 5 || abmValue == 6){
				processEvent(new EventItem(ConstTrap.ID_dellABMOff));
			} else if (abmValue >= 1 && abmValue < 5){
				EventItem evItem = new EventItem(ConstTrap.ID_dellABMOn);
				evItem.setStatus(abmValue);
				processEvent(evItem);
			}
			deviceIO.writeInteger(this, item.getKey(), value);
		}		
	}

	/**
	 * Dell vendors are skipped here. Events are re-raised on every poll and EventTask drops the
	 * repeats. Example: outsource 5 with involtr 220 raises OutputRestore, OnBattery, PowerFail
	 * (because outsource is 5) and UpsOnline, but not UpsOk.
	 */
	private void sendStatusEvents(int batstatus, int outsource, int testresult){

		if (vendor instanceof MibVendorDell)return;
		
		//重置过载
		if (status.isOverload()){
			processEvent(new EventItem(ConstTrap.ID_ushaUpsOverLoad));
		} else {
			processEvent(new EventItem(ConstTrap.ID_ushaUpsNotOverLoad));
		}

		//重置低电故障
		if (batstatus == 2){
			processEvent(new EventItem(ConstTrap.ID_ushaReturnFromLowBattery));
		} else if (batstatus == 3){
			processEvent(new EventItem(ConstTrap.ID_ushaLowBattery));
		}
	
		//重置输出故障
		if (outsource == 2){
			//输出关闭
			processEvent(new EventItem(ConstTrap.ID_upsOutputOff));
		} else if (outsource > 0) {
			processEvent(new EventItem(ConstTrap.ID_upsOutputRestore));
		}
		
		//重置电池供电
		if (outsource == 5){
			processEvent(new EventItem(ConstTrap.ID_ushaUpsOnBattery));
		} else if (outsource > 0) {
			processEvent(new EventItem(ConstTrap.ID_ushaUpsNotOnBattery));
		}
		
		//重置市电恢复故障
		int involtr = status.getInvoltr();
		// With outsource 0 and involtr 230 no event is raised here; with outsource 0 and involtr
		// 0, PowerFail is raised.
		if (outsource != 5 && (involtr == -1000 || involtr >= 200)){
			if (outsource > 0){
				processEvent(new EventItem(ConstTrap.ID_ushaPowerRestored));
			}
		} else{
			processEvent(new EventItem(ConstTrap.ID_ushaPowerFail));
		}

		//重置旁路
		if (outsource == 4){
			processEvent(new EventItem(ConstTrap.ID_ushaBypassOn));
		} else if (outsource > 0){
			processEvent(new EventItem(ConstTrap.ID_ushaUpsOnline));
		}

		//重置正常
		if (outsource == 3 || outsource == 6 || outsource == 7){
			processEvent(new EventItem(ConstTrap.ID_ushaUpsOk));
		} 
		
		//重置测试
		if (testresult == 5){
			processEvent(new EventItem(ConstTrap.ID_ushaTestInProgress));
		} else if (testresult != -1000 && testresult != 0){
			EventItem event = new EventItem(ConstTrap.ID_ushaTestOver, testresult);
			processEvent(event);
		}
	}

	public int getUpsareaid() {
		return upsareaid;
	}

	public void setUpsareaid(int upsareaid) {
		this.upsareaid = upsareaid;
	}
	
}
