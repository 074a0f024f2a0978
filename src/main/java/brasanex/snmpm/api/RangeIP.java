package brasanex.snmpm.api;

public interface RangeIP {

	/**
	 * 下一个地址, 最后一个之后为 null
	 */
	String nextIP();

	int getIpCount();
}
