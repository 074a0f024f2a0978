/*
 * Console front end: a single object serves as the app service and as all three output sinks, so
 * search progress, found agents, polled values and events are all printed to standard output. main
 * opens the SNMP session, starts ThreadData with this object, then runs a SearchTask over the
 * given range on a single-thread pool, while a daemon thread waits for one input line to cancel
 * the search. Device output depends on call order: writeString prints for whichever device locate
 * stored last.
 */
package brasanex.snmpm;

import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpSession;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import brasanex.snmpm.api.Agent;
import brasanex.snmpm.api.AgentBuffer;
import brasanex.snmpm.api.Device;
import brasanex.snmpm.api.SearchData;
import brasanex.snmpm.api.SearchTask;
import brasanex.snmpm.api.ThreadData;
import brasanex.snmpm.io.AgentIO;
import brasanex.snmpm.io.AppService;
import brasanex.snmpm.io.DeviceIO;
import brasanex.snmpm.io.SearchIO;
import brasanex.snmpm.mib.EventItem;
import brasanex.tool.LevelPool;

/**
 * 程序入口: 搜索 ip 段的 UPS, 之后每 5 秒轮询并接收 trap, 结果输出到控制台
 */
public class SnmpManager implements AppService, SearchIO, AgentIO, DeviceIO {

	private SnmpAPI snmpApi = new SnmpAPI();

	private SnmpSession session = new SnmpSession(snmpApi);

	private Device current;			//writeString 所属设备

	public SnmpManager() throws Exception {
		// Local port comes from snmpm.trapport, default 162; open() runs in the constructor, so a
		// failure there aborts creation.
		session.setLocalPort(Integer.getInteger("snmpm.trapport", 162));
		session.open();
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println("usage: java -jar snmpm.jar STARTIP [ENDIP]");
			return;
		}
		SnmpManager manager = new SnmpManager();
		new ThreadData(manager).start();
		// With one argument, the range is that single address.
		SearchData sdata = newSearchData(args[0], args.length > 1 ? args[1] : args[0]);
		SearchTask task = new SearchTask(manager, sdata, new LevelPool(1));
		//输入一行即停止搜索
		Thread stopper = new Thread(() -> {
			try {
				// End of input (null) leaves the search running; only a line that is actually read
				// cancels it.
				if (new BufferedReader(new InputStreamReader(System.in)).readLine() != null) {
					sdata.setCancel(true);
					task.stopSearch();
				}
			} catch (Exception e) {
			}
		});
		// Daemon, so a thread still blocked on input does not by itself keep the JVM alive.
		stopper.setDaemon(true);
		stopper.start();
		new LevelPool(1).submit(task);
	}

	public static SearchData newSearchData(String startip, String endip) {
		// All settings come from system properties: version 1, community public, port 161 and area
		// 0 by default, and user, auth and priv stay null when unset. They are read on each call,
		// so a changed property affects only later searches.
		return new SearchData(startip, endip, Integer.getInteger("snmpm.version", 1), System.getProperty("snmpm.community", "public"),
				Integer.getInteger("snmpm.port", 161), System.getProperty("snmpm.user"), System.getProperty("snmpm.auth"),
				System.getProperty("snmpm.priv"), Integer.getInteger("snmpm.area", 0));
	}

	public SnmpAPI getSnmpAPI() {
		return snmpApi;
	}

	public SnmpSession getSnmpSession() {
		return session;
	}

	public SearchIO getSearchIO() {
		return this;
	}

	public AgentIO getAgentIO() {
		return this;
	}

	public DeviceIO getDeviceIO() {
		return this;
	}

	public int getMaxDevices() {
		// Read on every call with default 5, so a changed snmpm.max applies to the next search.
		return Integer.getInteger("snmpm.max", 5);
	}

	public void writeSendMes(SearchData sdata) {
		System.out.println("search ipnum=" + sdata.getIpnum() + " ipper=" + sdata.getIpper() + "%");
	}

	public void writeReceiveMes(SearchData sdata) {
		System.out.println("found agents=" + sdata.getAgentnum() + " ups=" + sdata.getUpsnum()
				+ " added agents=" + sdata.getAgentadd() + " ups=" + sdata.getUpsadd());
	}

	public void writeComplete(SearchData sdata) {
		System.out.println("search complete status=" + sdata.getStatus() + " added agents=" + sdata.getAgentadd()
				+ " ups=" + sdata.getUpsadd() + " disableIp=" + sdata.getDisableIp());
	}

	public void writeAgent(Agent agent) {
		System.out.println("agent " + agent.getIp() + " vendor=" + agent.getVendor().getType() + " mac=" + agent.getMacaddr());
	}

	public boolean locate(Device device) {
		// Stores the device for writeString, then returns true only when AgentBuffer holds this
		// very Agent object for its ip, not merely some agent at that address.
		current = device;
		return AgentBuffer.instance().getAgent(device.getPAgent().getIp()) == device.getPAgent();
	}

	public void writeString(Integer key, String value) {
		System.out.println(current.getPAgent().getIp() + " " + key + "=" + value);
	}

	public void writeInteger(Device device, Integer key, Integer value) {
		System.out.println(device.getPAgent().getIp() + " " + key + "=" + value);
	}

	public void writeEvent(Device device, EventItem event) {
		System.out.println(device.getPAgent().getIp() + " event " + event.getTrapid() + " status=" + event.getStatus());
	}
}
