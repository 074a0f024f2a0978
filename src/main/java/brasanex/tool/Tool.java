/*
 * Address checks, and a sleep that ignores interruption.
 */
package brasanex.tool;

import java.net.Inet6Address;
import java.net.InetAddress;

public class Tool {

	public static boolean validIP(String ip) {
		if (ip == null || !ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) return false;
		for (String part : ip.split("\\.")) {
			if (Integer.parseInt(part) > 255) return false;
		}
		return true;
	}

	/**
	 * IPv6 地址字面值 (可带 %zone), 不查域名
	 */
	public static boolean validIPv6(String ip) {
		if (ip == null || !ip.matches("[0-9a-fA-F:.]*:[0-9a-fA-F:.]*(%[\\w.]+)?")) return false;
		try {
			return InetAddress.getByName(ip) instanceof Inet6Address;
		} catch (Exception e) {
			return false;
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
