package app.shared.core.ui.albums;

public class WhatsappVideoYesListener {
}
