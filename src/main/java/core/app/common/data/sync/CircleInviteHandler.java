package core.app.common.data.sync;

public class CircleInviteHandler {
}
