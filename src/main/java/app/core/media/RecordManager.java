package app.core.media;

public class RecordManager {
}
