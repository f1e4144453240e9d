package app.core.common.data;

public class AppSession {
}
