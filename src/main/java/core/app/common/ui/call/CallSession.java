package core.app.common.ui.call;

public class CallSession {
}
