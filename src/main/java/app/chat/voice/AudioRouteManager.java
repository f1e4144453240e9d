/*
 * Saves, switches and restores the system audio route through AudioManager, using static fields
 * shared by all callers. saveAudioState records the speakerphone flag and the audio mode so that
 * restoreAudioState can put them back. Save therefore has to run before any switch; otherwise
 * restore applies speakerphone false and mode 0. setAudioRoute maps a route number to a
 * speakerphone setting and a mode. applyAudioRoute chooses that route from a VoicePlaybackState
 * and the current wired-headset state.
 */
package app.chat.voice;

import android.content.Context;
import android.media.AudioManager;

public class AudioRouteManager {
    /**
     * These values are written by saveAudioState and read by restoreAudioState. Being static, one
     * saved state is shared process-wide, and a second save overwrites the first.
     */
    public static boolean speakerphoneWas;
    public static int audioModeWas;
    /**
     * This field is only written by updateHeadsetState. isWiredHeadsetOn queries the system
     * directly rather than reading it.
     */
    public static boolean wiredHeadsetOn;

    public static void saveAudioState(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        speakerphoneWas = audioManager.isSpeakerphoneOn();
        audioModeWas = audioManager.getMode();
    }

    public static void restoreAudioState(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(speakerphoneWas);
        audioManager.setMode(audioModeWas);
    }

    public static void updateHeadsetState(Context context) {
        wiredHeadsetOn = isWiredHeadsetOn(context);
    }

    public static boolean isWiredHeadsetOn(Context context) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
    }

    // route 0: speaker, 1: earpiece in normal mode, 2: earpiece in call mode
    public static void setAudioRoute(int route, Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A route other than 0, 1 or 2 matches no case and leaves the audio settings unchanged.
        switch (route) {
            case 0:
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                break;
            case 1:
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                break;
            case 2:
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                break;
        }
    }

    public static void enableSpeaker(Context context) {
        setAudioRoute(0, context);
    }

    /**
     * With headsetMode set, a plugged wired headset gives route 1 and no headset gives route 2.
     * With headsetMode clear, route 0 is used whether or not a headset is plugged.
     */
    public static void applyAudioRoute(VoicePlaybackState ps, Context context) {
        boolean headsetAvailable = ps.headsetMode;
        boolean actualSetting = isWiredHeadsetOn(context);

        if (headsetAvailable) {
            if (actualSetting) {
                setAudioRoute(1, context);
            } else {
                setAudioRoute(2, context);
            }
        } else {
            if (actualSetting) {
                setAudioRoute(0, context);
            } else {
                setAudioRoute(0, context);
            }
        }
    }
}
