package app.photo;

public class StickerDownloadTask {
}
