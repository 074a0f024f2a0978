/*
 * Integration tests against local test agents, run in name order because each test builds on state
 * left by the earlier ones: the shared SnmpManager, its ThreadData, and the AgentBuffer singleton.
 * Standard output is captured in a buffer, and checks wait for the lines SnmpManager prints.
 */
package brasanex.snmpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import brasanex.snmpm.api.Agent;
import brasanex.snmpm.api.AgentBuffer;
import brasanex.snmpm.api.SearchData;
import brasanex.snmpm.api.SearchTask;
import brasanex.snmpm.api.ThreadData;
import brasanex.snmpm.mib.dell.MibVendorDell;
import brasanex.snmpm.mib.ietf.MibVendorIetf;
import brasanex.tool.LevelPool;
import brasanex.tool.Tool;

/**
 * 各项任务, 对 stubs/ups.sh 启动的设备替身; 按方法名顺序执行
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SnmpManagerTest {

	private static ByteArrayOutputStream out = new ByteArrayOutputStream();

	private static SnmpManager manager;

	private static LevelPool pool = new LevelPool(1);

	private static AgentBuffer agents = AgentBuffer.instance();

	@BeforeClass
	public static void start() throws Exception {
		// Autoflush makes each println reach the buffer that await scans; properties are set
		// before the manager is built because its constructor reads the trap port.
		System.setOut(new PrintStream(out, true));
		System.setProperty("snmpm.trapport", "1162");
		System.setProperty("snmpm.user", "upsuser");
		System.setProperty("snmpm.auth", "upsauth123");
		System.setProperty("snmpm.priv", "upspriv123");
		manager = new SnmpManager();
		new ThreadData(manager).start();
	}

	private static SearchData search(String startip, String endip, int version) {
		// Set before newSearchData, which reads the version; the task then runs on this thread, so
		// results are final when it returns.
		System.setProperty("snmpm.version", "" + version);
		SearchData sdata = SnmpManager.newSearchData(startip, endip);
		new SearchTask(manager, sdata, pool).run();
		return sdata;
	}

	private static void await(String text) {
		// Polls every 100 ms for up to 300 tries, about 30 s.
		for (int i = 0; i < 300 && !out.toString().contains(text); i++) {
			Tool.sleep(100);
		}
		assertTrue(text, out.toString().contains(text));
	}

	private static String run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		assertTrue(process.waitFor(30, TimeUnit.SECONDS));
		return new String(process.getInputStream().readAllBytes());
	}

	@Test
	public void a_stopSearch() throws Exception {
		SearchData sdata = SnmpManager.newSearchData("127.0.0.1", "127.0.0.6");
		SearchTask task = new SearchTask(manager, sdata, pool);
		Thread search = new Thread(task);
		search.start();
		Tool.sleep(2500);
		// Cancelled after 2.5 s; the search must still finish at 100% and leave AgentBuffer empty.
		sdata.setCancel(true);
		task.stopSearch();
		search.join(5000);
		assertEquals(100, sdata.getIpper());
		assertEquals(0, agents.size());
	}

	@Test
	public void b_searchIPv4Range() {
		// Version 0 search of .1 to .6: .2 must be IETF and .3 Dell, each with its mac address; .4
		// ends up in disableIp, and .5 is not added.
		SearchData sdata = search("127.0.0.1", "127.0.0.6", 0);
		Agent ietf = agents.getAgent("127.0.0.2");
		Agent dell = agents.getAgent("127.0.0.3");
		assertTrue(ietf.getVendor() instanceof MibVendorIetf && !(ietf.getVendor() instanceof MibVendorDell));
		assertTrue(dell.getVendor() instanceof MibVendorDell);
		assertEquals("00:11:22:33:44:02", ietf.getMacaddr());
		assertEquals("00:11:22:33:44:03", dell.getMacaddr());
		assertEquals(2, sdata.getUpsnum());
		assertEquals(2, sdata.getUpsadd());
		assertEquals("127.0.0.4", sdata.getDisableIp());
		assertNull(agents.getAgent("127.0.0.5"));
	}

	/**
	 * ::1 是 127.0.0.2 的同一网卡: v3 找到, mac 相同不再加入
	 */
	@Test
	public void c_searchIPv6SameCardOverV3() {
		SearchData sdata = search("::1", "", 3);
		assertEquals(1, sdata.getUpsnum());
		assertEquals(0, sdata.getUpsadd());
		assertEquals(2, agents.size());
	}

	@Test
	public void d_pollValuesAndEvents() {
		// Values and events come from the agents added in b: keys 1 and 12 are MODEL_MODEL and
		// DATA_INVOLTR, and events 19 and 17 are ID_ushaUpsOk and ID_dellABMOn.
		await("127.0.0.2 1=IETF UPS 1000");
		await("127.0.0.2 12=230");
		await("127.0.0.2 event 19 ");
		await("127.0.0.3 12=230");
		await("127.0.0.3 event 17 status=1");
	}

	@Test
	public void e_trapBecomesEvent() throws Exception {
		run("snmptrap", "-v", "1", "-c", "public", "--clientaddr=127.0.0.3", "127.0.0.1:1162",
				".1.3.6.1.4.1.674.10902.2.140", "127.0.0.3", "6", "57", "");
		await("127.0.0.3 event 9 ");
	}

	@Test
	public void f_searchRules() {
		long start = System.currentTimeMillis();
		// An invalid start address must end at once with 100%, in under 1 s.
		assertEquals(100, search("127.0.0.256", "127.0.0.6", 1).getIpper());
		assertTrue(System.currentTimeMillis() - start < 1000);
		// A limit of 2, with the two agents held since b, must end this search with status 1; the
		// property is then cleared for later tests.
		System.setProperty("snmpm.max", "2");
		assertEquals(1, search("127.0.0.5", "127.0.0.5", 1).getStatus());
		System.clearProperty("snmpm.max");
	}

	@Test
	public void g_searchUDPMain() throws Exception {
		// Runs SearchUDP's main in a child JVM with debug on and expects the agent's mac and a
		// time field in its output.
		String text = run(System.getProperty("java.home") + "/bin/java", "-Ddebug=true", "-cp", System.getProperty("java.class.path"),
				"brasanex.snmpm.api.SearchUDP", "::1");
		assertTrue(text, text.contains("macAddress=\"00:11:22:33:44:02\"") && text.contains("time="));
		//地址有误: 发送失败后关闭套接字, 进程退出
		text = run(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "brasanex.snmpm.api.SearchUDP", "::1::2");
		assertTrue(text, text.contains("Client main over"));
	}
}
