package app.group;

public class GroupRequestInfo {
}
