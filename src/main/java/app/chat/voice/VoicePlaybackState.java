/*
 * Holds per-instance playback flags and timing, plus static voice flags shared by every instance.
 * reset clears both this instance's playing flag and the shared playbackInProgress flag, so
 * resetting any one instance changes playbackInProgress for all of them.
 */
package app.chat.voice;

public class VoicePlaybackState {
    public boolean playing = false;
    public static boolean playbackInProgress = false;
    public static boolean recordingActive = false;
    public static boolean autoPlayEnabled = false;
    public static boolean proximityEnabled = false;
    /**
     * Starts false. toggleHeadset flips it, and AudioRouteManager and VoiceItemRenderer read it.
     */
    public boolean headsetMode;
    public long startTime;
    public long endTime;
    public long duration;

    public VoicePlaybackState() {
    }

    public VoicePlaybackState(long startTime, long endTime, long duration) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
    }

    public void toggleHeadset() {
        headsetMode = !headsetMode;
    }

    public void togglePlaying() {
        playing = !playing;
    }

    public void reset() {
        playing = false;
        playbackInProgress = false;
    }
}
