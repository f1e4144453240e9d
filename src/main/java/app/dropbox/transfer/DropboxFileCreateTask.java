package app.dropbox.transfer;

public class DropboxFileCreateTask {
}
