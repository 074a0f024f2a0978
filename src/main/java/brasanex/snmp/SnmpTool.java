/*
 * Inspects the host's network interfaces to tell whether IPv6 is usable and to add a zone to
 * scoped IPv6 addresses; both public methods swallow lookup errors and fall back to a plain
 * answer.
 */
package brasanex.snmp;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class SnmpTool {

	private static boolean hasIpv6(NetworkInterface ni) throws Exception {
		// An interface that is down counts as having no IPv6.
		if (!ni.isUp()) return false;
		for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
			if (addr instanceof Inet6Address) return true;
		}
		return false;
	}

	/**
	 * 本机是否有运行中的 IPv6 接口
	 */
	public static boolean supportIpv6() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (hasIpv6(ni)) return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 链路本地及组播 IPv6 地址无 %zone 时, 加上本机第一个可组播接口
	 */
	public static String getScopeIp(String ip) {
		// The lowercased prefix fe8 to feb or ff selects link-local and multicast, e.g. fe80::1
		// gets % and the name of the first matching interface; 2001:db8::1, or any address that
		// already has %, is returned unchanged.
		if (ip.indexOf('%') >= 0 || !ip.toLowerCase().matches("(fe[89ab]|ff)[0-9a-f]*:.*")) return ip;
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isLoopback() && ni.supportsMulticast() && hasIpv6(ni)) return ip + "%" + ni.getName();
			}
		} catch (Exception e) {
		}
		return ip;
	}
}
