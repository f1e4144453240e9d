package app.perm;

public class ResultCallback {
}
