package app.core.main.ui.chat.secretary;

public class SecretaryConverter {
}
