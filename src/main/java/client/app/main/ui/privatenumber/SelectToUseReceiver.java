package client.app.main.ui.privatenumber;

public class SelectToUseReceiver {
}
