package core.app.common.data.invite;

public class InviteInfo {
}
