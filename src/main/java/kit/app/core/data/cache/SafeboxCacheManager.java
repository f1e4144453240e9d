package kit.app.core.data.cache;

public class SafeboxCacheManager {
}
