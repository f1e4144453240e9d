package client.app.main.ui.phone.util;

public class NumberHelper {
}
