// Stand-in for the helper library's ExFactory: a registry of implementation objects keyed by the
// interface they implement.
package tiny.lib.misc;

import java.util.HashMap;
import java.util.Map;

public class ExFactory {
	private static final Map<Class<?>, Object> impls = new HashMap<Class<?>, Object>();

	public static synchronized void putImplObject(Class<?> itf, Object impl) {
		impls.put(itf, impl);
	}

	public static synchronized <T> T getImplObject(Class<T> itf) {
		return itf.cast(impls.get(itf));
	}
}
