package app.version;

public class VersionUtil {
}
