package app.ui.file;

public class FileNameUtil {
}
