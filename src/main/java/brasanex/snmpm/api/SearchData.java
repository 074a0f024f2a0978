/*
 * Holds one search from start to finish: the inputs fixed at construction (range, SNMP version,
 * community, port, v3 credentials, area id) and the progress and result counters written while the
 * search runs and printed through SearchIO. main and the tests set cancel together with calling
 * stopSearch to end a running search.
 */
package brasanex.snmpm.api;

import brasanex.tool.Tool;

/**
 * 一次搜索的参数及结果
 */
public class SearchData {

	private String startip;
	private String endip;
	private int version;
	private String community;
	private int snmpport;
	private String user;
	private String auth;
	private String priv;
	private int upsareaid;

	private boolean cancel;
	private int status;			//1: 设备太多而停止
	private int ipper;			//进度 %
	private int ipnum;
	private int agentnum;
	private int upsnum;
	private int agentadd;
	private int upsadd;
	/**
	 * Empty, not null, when nothing has been recorded.
	 */
	private String disableIp = "";

	public SearchData(String startip, String endip, int version, String community, int snmpport, String user, String auth, String priv, int upsareaid) {
		this.startip = startip;
		this.endip = endip;
		this.version = version;
		this.community = community;
		this.snmpport = snmpport;
		this.user = user;
		this.auth = auth;
		this.priv = priv;
		this.upsareaid = upsareaid;
	}

	public boolean getVersion6() {
		// IPv6 is judged from startip alone.
		return Tool.validIPv6(startip);
	}

	public boolean validIP() {
		// && binds tighter than ||, so an IPv6 start passes with no check of endip (the IPv6 test
		// passes an empty one), while IPv4 needs both ends valid.
		return getVersion6() || Tool.validIP(startip) && Tool.validIP(endip);
	}

	public void complete() {
		// Sets only progress; status and the counters keep their values.
		ipper = 100;
	}

	public String getStartip() {
		return startip;
	}

	public String getEndip() {
		return endip;
	}

	public int getVersion() {
		return version;
	}

	public String getCommunity() {
		return community;
	}

	public int getSnmpport() {
		return snmpport;
	}

	public String getUser() {
		return user;
	}

	public String getAuth() {
		return auth;
	}

	public String getPriv() {
		return priv;
	}

	public int getUpsareaid() {
		return upsareaid;
	}

	public boolean getCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIpper() {
		return ipper;
	}

	public void setIpper(int ipper) {
		this.ipper = ipper;
	}

	public int getIpnum() {
		return ipnum;
	}

	public void setIpnum(int ipnum) {
		this.ipnum = ipnum;
	}

	public int getAgentnum() {
		return agentnum;
	}

	public void setAgentnum(int agentnum) {
		this.agentnum = agentnum;
	}

	public int getUpsnum() {
		return upsnum;
	}

	public void setUpsnum(int upsnum) {
		this.upsnum = upsnum;
	}

	public int getAgentadd() {
		return agentadd;
	}

	public void setAgentadd(int agentadd) {
		this.agentadd = agentadd;
	}

	public int getUpsadd() {
		return upsadd;
	}

	public void setUpsadd(int upsadd) {
		this.upsadd = upsadd;
	}

	public String getDisableIp() {
		return disableIp;
	}

	public void setDisableIp(String disableIp) {
		this.disableIp = disableIp;
	}
}
