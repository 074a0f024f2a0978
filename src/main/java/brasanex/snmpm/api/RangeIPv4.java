/*
 * Walks an IPv4 range by converting both ends to numbers and counting up.
 */
package brasanex.snmpm.api;

/**
 * start 到 end 的每个 IPv4 地址, 含两端
 */
public class RangeIPv4 implements RangeIP {

	private long start;

	private long end;

	private long next;

	public RangeIPv4(String start, String end) {
		this.start = toLong(start);
		this.end = toLong(end);
		next = this.start;
	}

	private static long toLong(String ip) {
		long value = 0;
		for (String part : ip.split("\\.")) {
			value = value * 256 + Integer.parseInt(part);
		}
		return value;
	}

	public String nextIP() {
		if (next > end) return null;
		long ip = next++;
		return (ip >> 24) + "." + (ip >> 16 & 255) + "." + (ip >> 8 & 255) + "." + (ip & 255);
	}

	public int getIpCount() {
		return (int)(end - start + 1);
	}
}
