package app.group.session;

public class FriendDetail {
}
