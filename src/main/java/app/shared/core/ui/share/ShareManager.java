package app.shared.core.ui.share;

public class ShareManager {
}
