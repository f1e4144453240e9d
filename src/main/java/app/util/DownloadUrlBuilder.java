package app.util;

public class DownloadUrlBuilder {
}
