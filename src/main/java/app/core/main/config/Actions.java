package app.core.main.config;

public class Actions {
}
