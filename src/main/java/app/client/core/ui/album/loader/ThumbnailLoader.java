package app.client.core.ui.album.loader;

public class ThumbnailLoader {
}
