package app.ui.more;

public class BackupPermissionCallback {
}
