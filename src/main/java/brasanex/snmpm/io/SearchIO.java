/*
 * Device limit, plus progress, result and completion output for a search.
 */
package brasanex.snmpm.io;

import brasanex.snmpm.api.SearchData;

public interface SearchIO {

	int getMaxDevices();

	void writeSendMes(SearchData sdata);

	void writeReceiveMes(SearchData sdata);

	void writeComplete(SearchData sdata);
}
