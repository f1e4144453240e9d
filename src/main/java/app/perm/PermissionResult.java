package app.perm;

public class PermissionResult {
}
