package client.app.main.ui.privatenumber;

public class ManagerPhoneReceiver {
}
