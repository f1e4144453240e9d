package app.base.core.ui.friends.helper;

public class ContactNumberSaver {
}
