package app.profile;

public class ResetPasswordCmd {
}
