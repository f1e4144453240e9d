package app.debug;

public class DebugLog {
}
