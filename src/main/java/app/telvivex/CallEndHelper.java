package app.telvivex;

public class CallEndHelper {
}
