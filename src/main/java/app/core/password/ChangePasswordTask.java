package app.core.password;

public class ChangePasswordTask {
}
