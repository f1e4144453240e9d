package app.ui.more;

public class DeleteDecoyConfirmListener {
}
