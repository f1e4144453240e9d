package app.main.core.ui.braintree;

public class FullNameWatcher {
}
