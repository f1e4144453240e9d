package ad.config;

/**
 * Identifies one ad instance by its provider and id (or placement): two keys with equal parts
 * are equal, so it can key a map of instances.
 */
public class AdKey {

	public final Object provider;
	public final Object id;

	public AdKey(Object provider, Object id) {
		this.provider = provider;
		this.id = id;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AdKey)) {
			return false;
		}
		AdKey other = (AdKey) o;
		return same(provider, other.provider) && same(id, other.id);
	}

	@Override
	public int hashCode() {
		return (provider == null ? 0 : provider.hashCode()) * 31 + (id == null ? 0 : id.hashCode());
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		return "AdKey{" + provider + ", " + id + "}";
	}
}
