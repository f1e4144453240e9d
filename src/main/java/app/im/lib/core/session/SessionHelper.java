package app.im.lib.core.session;

public class SessionHelper {
}
