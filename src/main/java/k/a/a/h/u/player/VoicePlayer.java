/*
 * Plays decrypted voice messages in a chat list and keeps the matching visible row in step. The
 * constructor wires a MediaPlayer to this object's callbacks and starts a one-second timer. The
 * timer task posts to ProgressHandler, which calls updateProgressView, and onCompletion posts what
 * 1, which leads to clearPlayingState. The static suppressAutoStart flag is shared by every
 * instance and decides whether onPrepared starts playback. release cancels the timer and sets the
 * media player, activity and list view to null.
 */
package k.a.a.h.u.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import app.core.callback.LocalCrypto;
import app.model.net.AppPaths;
import app.chat.adapter.ChatMessageHolder;
import app.chat.emoticon.DateUtils2;
import app.chat.voice.VoicePlaybackState;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.Logger;

import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

@SuppressWarnings("deprecation")
public class VoicePlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    public boolean playing = false;

    public ListView listView;

    public ChatListViewActivity activity;

    public MediaPlayer mediaPlayer;

    // when true, onPrepared does not start playback
    public static boolean suppressAutoStart = true;

    public Timer progressTimer = new Timer();

    public TimerTask progressTask = new ProgressTimerTask(this);

    /**
     * Created during construction, so it binds to the looper of the thread that builds the player;
     * that thread needs a looper.
     */
    public Handler progressHandler = new ProgressHandler(this);

    public VoicePlayer(ChatListViewActivity activity, ListView listView) {
        super();
        this.listView = listView;
        this.activity = activity;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        } catch (Exception e) {
            Log.e("mediaPlayer", "error", e);
        }
        // Runs the progress task at once and then every 1000 ms on the timer thread.
        scheduleProgress();
    }

    public static ChatListViewActivity getActivity(VoicePlayer player) {
        return player.activity;
    }

    public static void clearPlayingState(VoicePlayer player) {
        player.clearPlayingState();
    }

    public void release() {
        // A second call does nothing because mediaPlayer is already null. The timer is cancelled
        // first so the task is not scheduled again.
        if (this.mediaPlayer != null) {
            if (this.progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            this.stopPlayback();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            this.listView = null;
            this.activity = null;
        }
    }

    public final void scheduleProgress() {
        this.progressTimer.schedule(progressTask, 0, 1000);
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            // Setting the shared flag keeps a later onPrepared from starting playback and makes
            // the timer task stop posting.
            suppressAutoStart = true;
            mediaPlayer.stop();
        }
    }

    public final void clearPlayingState() {
        // After release these are null, and the call does nothing.
        if (null == activity || null == activity.voicePlayer || null == listView)
            return;

        long id = activity.voicePlayer.startTime;
        int visiblePos = listView.getFirstVisiblePosition();
        // Children are indexed from the first visible row: first 10 and last 14 give offset 4, so
        // children 0 to 4 are checked.
        int offset = listView.getLastVisiblePosition() - visiblePos;
        for (int i = 0; i <= offset; i++) {
            View view = listView.getChildAt(i);
            if (view != null) {
                ChatMessageHolder holder = (ChatMessageHolder) view.getTag();
                if (null != holder) {
                    ChatGroupMessage msg = (ChatGroupMessage) holder.cardLayout
                            .getTag();
                    // The playback state's startTime holds the id of the playing message, and only
                    // received messages (isSelf 0) match.
                    if (msg.id == id && 0 == msg.isSelf) {
                        holder.audioSeekBar.setProgress(0);
                        holder.downloadPercentText.setVisibility(View.GONE);
                        holder.replyButton.setVisibility(View.VISIBLE);

                        activity.voicePlayer.duration = 0;
                        stopPlayback();
                        activity.refreshVoiceDisplay();
                        activity.voicePlayer = new VoicePlaybackState();
                    }
                }
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
        Log.e("onBufferingUpdate", "bufferingProgress = " + bufferingProgress);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e("mediaPlayer", "onCompletion");
        progressHandler.sendEmptyMessage(1);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.e("mediaPlayer", "onPrepared");
        // Starts only when the flag is clear, then clears it, so a suppressed prepare is skipped
        // once and the next one starts.
        if (!suppressAutoStart) {
            mp.start();
            Log.e("mediaPlayer", "onPrepared start");
        }

        suppressAutoStart = false;
    }

    public static void updateProgressView(VoicePlayer player, int position, int totalDuration) {
        player.updateProgressView(position, totalDuration);
    }

    public void start() {
        suppressAutoStart = false;
        mediaPlayer.start();
    }

    public final void updateProgressView(int position, int totalDuration) {
        // Reached from ProgressHandler only while mediaPlayer is non-null and totalDuration is
        // positive, so activity and list are still set and the divisor is never zero.
        activity.voicePlayer.duration = position;

        long id = activity.voicePlayer.startTime;
        int visiblePos = listView.getFirstVisiblePosition();
        int offset = listView.getLastVisiblePosition() - visiblePos;
        for (int i = 0; i <= offset; i++) {
            View view = listView.getChildAt(i);
            if (view != null) {
                ChatMessageHolder holder = (ChatMessageHolder) view.getTag();
                if (null != holder) {
                    ChatGroupMessage msg = (ChatGroupMessage) holder.cardLayout
                            .getTag();
                    if (msg.id == id && 0 == msg.isSelf) {
                        // Whole percent played: 15000 ms of 60000 ms gives 25.
                        int percent = position * 100 / totalDuration;
                        holder.audioSeekBar.setProgress(percent);
                        holder.downloadPercentText.setVisibility(View.GONE);
                        holder.mediaText.setText(DateUtils2
                                .formatDuration(position));
                    }
                }
            }
        }
    }

    public final boolean fileExists(String filePath) {
        return new File(filePath).exists();
    }

    public void playFile(String filePath, int extendedData) {
        if (DateTextUtil.isEmpty(filePath))
            return;

        // The decrypted copy goes under chat/decTmp in place of the first "chat" in the path:
        // /x/chat/a.amr becomes /x/chat/decTmp/a.amr. An existing copy is reused without
        // decrypting again.
        String encryptedFilePath = filePath.replaceFirst("chat",
                "chat/decTmp");
        if (!fileExists(encryptedFilePath)) {
            LocalCrypto cryptoUtil = new LocalCrypto();
            boolean encryptionFailure = cryptoUtil.decryptFileWithId(
                    filePath, encryptedFilePath, extendedData);
            // A false result from decryptFileWithId shows the missing-voice error and plays
            // nothing.
            if (!encryptionFailure) {
                FileUtils.showError(AppPaths.MISSING_VOICE_ERROR);
                return;
            }

        }

        // The flag is cleared before prepare so onPrepared starts playback for this file; failures
        // below are only logged.
        suppressAutoStart = false;
        try {
            Logger.info("VoiceMailPlayer", "play path = " + filePath);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(encryptedFilePath);
            mediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Logger.info("VoiceMailPlayer", "IllegalArgumentException "
                    + e.getLocalizedMessage());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Logger.info("VoiceMailPlayer",
                    "IllegalStateException " + e.getLocalizedMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Logger.info("VoiceMailPlayer",
                    "IOException " + e.getLocalizedMessage());
        }
    }

    public void pause() {
    	mediaPlayer.pause();
    }

}
