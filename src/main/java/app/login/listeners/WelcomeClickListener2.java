package app.login.listeners;

public class WelcomeClickListener2 {
}
