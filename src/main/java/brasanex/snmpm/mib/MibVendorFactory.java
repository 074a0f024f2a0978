/*
 * Singleton mapping sysObjectID prefixes to vendor objects built once; getVendor returns that
 * shared object, or null for an unknown agent.
 */
package brasanex.snmpm.mib;

import java.util.LinkedHashMap;
import java.util.Map;

import brasanex.snmpm.mib.dell.MibVendorDell;
import brasanex.snmpm.mib.ietf.MibVendorIetf;

/**
 * 按 sysObjectID 找厂家
 */
public class MibVendorFactory {

	private static MibVendorFactory factory = new MibVendorFactory();

	private Map<String, MibVendor> vendors = new LinkedHashMap<>();

	private MibVendorFactory() {
		vendors.put(".1.3.6.1.2.1.33", new MibVendorIetf());
		vendors.put(".1.3.6.1.4.1.674.10902.2", new MibVendorDell());
	}

	public static MibVendorFactory instance() {
		return factory;
	}

	/**
	 * 键等于 keyoid 或为其在点处的前缀
	 */
	public MibVendor getVendor(String keyoid) {
		for (Map.Entry<String, MibVendor> entry : vendors.entrySet()) {
			// The dot stops partial matches: .1.3.6.1.2.1.33.5 matches IETF, but .1.3.6.1.2.1.330
			// does not.
			if (keyoid.equals(entry.getKey()) || keyoid.startsWith(entry.getKey() + ".")) return entry.getValue();
		}
		return null;
	}
}
