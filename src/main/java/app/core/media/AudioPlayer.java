package app.core.media;

public class AudioPlayer {
}
