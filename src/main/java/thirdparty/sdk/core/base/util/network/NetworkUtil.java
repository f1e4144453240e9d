package thirdparty.sdk.core.base.util.network;

public class NetworkUtil {
}
