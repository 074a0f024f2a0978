/*
 * Agents keyed by ip in a concurrent map: the same ip replaces an earlier agent, and the map
 * rejects a null ip.
 */
package brasanex.snmpm.api;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一次搜索找到、未查 mac 的 agent, 按 ip
 */
public class AgentTmp {

	private static AgentTmp tmp = new AgentTmp();

	private Map<String, Agent> agents = new ConcurrentHashMap<>();

	public static AgentTmp instance() {
		return tmp;
	}

	public void clear() {
		agents.clear();
	}

	public void addAgent(Agent agent) {
		agents.put(agent.getIp(), agent);
	}

	public Agent getAgent(String ip) {
		return agents.get(ip);
	}

	/**
	 * 活视图, 添加时也可遍历
	 */
	public Collection<Agent> getAgents() {
		return agents.values();
	}

	public int size() {
		return agents.size();
	}
}
