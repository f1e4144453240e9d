package app.ui.record;

public class RecordListSaveListener {
}
