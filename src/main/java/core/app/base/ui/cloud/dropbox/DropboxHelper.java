package core.app.base.ui.cloud.dropbox;

public class DropboxHelper {
}
