package app.profile;

public class CommandInfo {
}
