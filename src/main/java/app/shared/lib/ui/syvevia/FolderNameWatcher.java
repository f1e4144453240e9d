package app.shared.lib.ui.syvevia;

public class FolderNameWatcher {
}
