package app.perm;

public class DialogCallback {
}
