package brasanex.snmpm.api;

/**
 * 一个地址的 snmp 目标, 端口、版本、团体名及 v3 用户取自搜索参数
 */
public class SearchSnmpEntry {

	String ip;

	SearchData sdata;

	public SearchSnmpEntry(String ip, SearchData sdata) {
		this.ip = ip;
		this.sdata = sdata;
	}

	public String getIp() {
		return ip;
	}
}
