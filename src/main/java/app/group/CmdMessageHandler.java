package app.group;

public class CmdMessageHandler {
}
