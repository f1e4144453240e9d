package client.app.main.account.locale;

public class SimCountryInfo {
}
