package app.core.im.model.voice;

public class PlayVoiceTask {
}
