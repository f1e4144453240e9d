package deeplink;

public class DeepLinkHelper {
}
