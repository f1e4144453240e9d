package app.photo;

public class StickerZipDownloadTask {
}
