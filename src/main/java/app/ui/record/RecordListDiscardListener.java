package app.ui.record;

public class RecordListDiscardListener {
}
