package app.telvivex;

public class DefaultPhoneDataProvider {
}
