package ws.cysano.im.ui.passwordmanager.bean;

public class PasswordItem {
}
