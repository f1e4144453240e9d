package app.util;

public class NotificationBuilderFactory {
}
