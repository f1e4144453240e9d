package app.core.export;

public class RecordExportTask {
}
