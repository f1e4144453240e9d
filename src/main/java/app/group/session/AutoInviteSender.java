package app.group.session;

public class AutoInviteSender {
}
