package base.app.core.state;

public class LockScreenState {
}
