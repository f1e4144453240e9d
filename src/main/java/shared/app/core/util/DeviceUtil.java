package shared.app.core.util;

public class DeviceUtil {
}
