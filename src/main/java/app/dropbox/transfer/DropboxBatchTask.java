package app.dropbox.transfer;

public class DropboxBatchTask {
}
