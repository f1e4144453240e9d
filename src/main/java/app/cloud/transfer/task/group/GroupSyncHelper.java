package app.cloud.transfer.task.group;

public class GroupSyncHelper {
}
