package app.group.session;

public class CommandMessageHandler {
}
