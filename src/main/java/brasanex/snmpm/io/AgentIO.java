/*
 * Receives each agent as AgentBuffer adds it.
 */
package brasanex.snmpm.io;

import brasanex.snmpm.api.Agent;

public interface AgentIO {

	void writeAgent(Agent agent);
}
