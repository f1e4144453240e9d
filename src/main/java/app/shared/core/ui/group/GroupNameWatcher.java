package app.shared.core.ui.group;

public class GroupNameWatcher {
}
