package app.main.base.ui.friends;

public class ShareIntentListener {
}
