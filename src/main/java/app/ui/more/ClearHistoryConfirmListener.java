package app.ui.more;

public class ClearHistoryConfirmListener {
}
