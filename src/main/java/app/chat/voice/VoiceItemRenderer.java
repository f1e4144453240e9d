/*
 * Sets the icons, seek bars, duration texts and route buttons of a voice message row from a
 * VoicePlaybackState and the message. All four methods first split own rows (isSelf 1) from
 * received rows. The two icon methods and renderRouteIcon also branch on ps.playing and, for
 * received rows, on requestSaveFlag, using the view sets named in the class comment.
 * renderVoiceItem and renderVoiceIcons change the sound icon and which views are visible.
 * renderAudioRoute and renderRouteIcon pick a headset or speaker image, the first from
 * ps.headsetMode and the second from the live wired-headset state.
 */
package app.chat.voice;

import android.content.Context;
import android.view.View;

import app.chat.adapter.ChatListViewAdapter;
import app.chat.adapter.ChatMessageHolder;
import app.chat.emoticon.DateUtils2;

import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.sentry.R;

/**
 * Three row layouts: isSelf 1 uses systemIcon and progressSeekBar; received rows with
 * requestSaveFlag 0 or 10 use editIcon and audioSeekBar; other received rows use highlightIcon and
 * voiceSeekBar.
 */
public class VoiceItemRenderer {

    /**
     * The playing branch switches to the sound_04 icons and only changes visibility. The stopped
     * branch switches to sound_03, resets seek progress to 0 and writes the formatted duration.
     * Views are only shown or hidden, never reset to a default first, so anything this method does
     * not touch keeps its previous state.
     */
    public static void renderVoiceItem(ChatMessageHolder holder, VoicePlaybackState ps, ChatGroupMessage item, Context context) {
        if (ps.playing) {
            if (1 == item.isSelf) {
                holder.systemIcon.setBackgroundResource(R.drawable.chat_talk_blue_sound_04);
                // With a zero duration the seek bar is hidden and durationText is shown in its
                // place.
                if (item.fileTimeDuration != 0) {
                    holder.progressSeekBar.setVisibility(View.VISIBLE);
                    holder.durationText.setVisibility(View.GONE);
                } else {
                    holder.progressSeekBar.setVisibility(View.GONE);
                    holder.durationText.setVisibility(View.VISIBLE);
                }
                holder.systemTimeText.setVisibility(View.VISIBLE);
            } else {
                int requestSaveFlag = item.requestSaveFlag;
                if (0 == requestSaveFlag || 10 == requestSaveFlag) {
                    holder.editIcon.setBackgroundResource(R.drawable.chat_talk_blue_sound_04_receive);
                    // For received rows, downloadPercentText takes the place of the seek bar when
                    // the duration is 0.
                    if (item.fileTimeDuration != 0) {
                        holder.audioSeekBar.setVisibility(View.VISIBLE);
                        holder.downloadPercentText.setVisibility(View.GONE);
                    } else {
                        holder.audioSeekBar.setVisibility(View.GONE);
                        holder.downloadPercentText.setVisibility(View.VISIBLE);
                    }
                    holder.mediaText.setVisibility(View.VISIBLE);
                } else {
                    holder.highlightIcon.setBackgroundResource(R.drawable.chat_talk_blue_sound_04);
                    // This layout has no replacement text for a zero duration; the seek bar is
                    // simply hidden.
                    if (item.fileTimeDuration != 0) {
                        holder.voiceSeekBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.voiceSeekBar.setVisibility(View.GONE);
                    }
                    holder.bottomSubText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (1 == item.isSelf) {
                holder.systemIcon.setBackgroundResource(R.drawable.chat_talk_blue_sound_03);
                // Progress is reset to 0 in both duration cases, so a bar shown later starts from
                // the beginning.
                if (item.fileTimeDuration != 0) {
                    holder.durationText.setVisibility(View.GONE);
                    holder.progressSeekBar.setVisibility(View.VISIBLE);
                    holder.progressSeekBar.setProgress(0);
                } else {
                    holder.durationText.setVisibility(View.VISIBLE);
                    holder.progressSeekBar.setVisibility(View.GONE);
                    holder.progressSeekBar.setProgress(0);
                }
                holder.systemTimeText.setVisibility(View.VISIBLE);
                // The long duration is narrowed to int before formatting.
                holder.systemTimeText.setText(DateUtils2.formatDuration((int) (item.fileTimeDuration)));
                // Read flag 3 shows the time label; any other flag leaves it as it was.
                if (3 == item.isReadedFlag) {
                    holder.timeLabel.setVisibility(View.VISIBLE);
                }
            } else {
                int requestSaveFlag = item.requestSaveFlag;
                if (0 == requestSaveFlag || 10 == requestSaveFlag) {
                    holder.editIcon.setBackgroundResource(R.drawable.chat_talk_blue_sound_03_receive);
                    if (item.fileTimeDuration != 0) {
                        holder.audioSeekBar.setVisibility(View.VISIBLE);
                        holder.audioSeekBar.setProgress(0);
                        holder.downloadPercentText.setVisibility(View.GONE);
                    } else {
                        holder.audioSeekBar.setVisibility(View.GONE);
                        holder.audioSeekBar.setProgress(0);
                        holder.downloadPercentText.setVisibility(View.VISIBLE);
                    }
                    holder.mediaText.setVisibility(View.VISIBLE);
                    // type 104 keeps its duration in seconds
                    if (104 == item.messageType) {
                        // The cast applies to fileTimeDuration before the multiplication. For
                        // example, 5 is passed as 5000, while other types pass the value
                        // unchanged.
                        holder.mediaText.setText(DateUtils2.formatDuration((int) (item.fileTimeDuration) * 1000));
                    } else {
                        holder.mediaText.setText(DateUtils2.formatDuration((int) (item.fileTimeDuration)));
                    }
                    // The unread mark is applied only here, for stopped received rows with
                    // requestSaveFlag 0 or 10 and read flag -2.
                    if (-2 == item.isReadedFlag) {
                        ChatListViewAdapter.applyUnreadMark(item, holder, context);
                    }
                } else {
                    holder.highlightIcon.setBackgroundResource(R.drawable.chat_talk_blue_sound_03);
                    if (item.fileTimeDuration != 0) {
                        holder.voiceSeekBar.setVisibility(View.VISIBLE);
                        holder.voiceSeekBar.setProgress(0);
                    } else {
                        holder.voiceSeekBar.setVisibility(View.GONE);
                        holder.voiceSeekBar.setProgress(0);
                    }
                    holder.bottomSubText.setVisibility(View.VISIBLE);
                    // Unlike the other layouts, this one writes the duration into bottomSubText.
                    holder.bottomSubText.setText(DateUtils2.formatDuration((int) (item.fileTimeDuration)));
                }
            }
        }
    }

    /**
     * Own rows use systemButton and received rows use menuButton, whatever their requestSaveFlag.
     * Only the background changes; visibility and playing state are ignored.
     */
    public static void renderAudioRoute(ChatMessageHolder holder, VoicePlaybackState ps, ChatGroupMessage item, Context context) {
        if (1 == item.isSelf) {
            if (ps.headsetMode) {
                holder.systemButton.setBackgroundResource(R.drawable.chat_talk_headset);
            } else {
                holder.systemButton.setBackgroundResource(R.drawable.chat_talk_speaker);
            }
        } else {
            if (ps.headsetMode) {
                holder.menuButton.setBackgroundResource(R.drawable.chat_talk_headset);
            } else {
                holder.menuButton.setBackgroundResource(R.drawable.chat_talk_speaker);
            }
        }
    }

    /**
     * Unlike renderVoiceItem, this writes no text or progress and also toggles the route buttons.
     * systemButton and menuButton are shown while playing and hidden when stopped. Received rows
     * outside flags 0 and 10 are the exception: their buttons are left untouched.
     */
    public static void renderVoiceIcons(ChatMessageHolder holder, VoicePlaybackState ps, ChatGroupMessage item, Context context) {
        if (ps.playing) {
            if (1 == item.isSelf) {
                holder.systemIcon.setBackgroundResource(R.drawable.chat_talk_blue_sound_04);
                // Own rows show the seek bar here even when the duration is 0.
                holder.progressSeekBar.setVisibility(View.VISIBLE);
                holder.durationText.setVisibility(View.GONE);
                holder.systemTimeText.setVisibility(View.VISIBLE);
                holder.systemButton.setVisibility(View.VISIBLE);
                // Own rows hide timeLabel while playing; in the stopped branch it is shown again
                // only for read flag 3.
                holder.timeLabel.setVisibility(View.GONE);
            } else {
                int requestSaveFlag = item.requestSaveFlag;
                if (0 == requestSaveFlag || 10 == requestSaveFlag) {
                    holder.editIcon.setBackgroundResource(R.drawable.chat_talk_blue_sound_04_receive);
                    if (item.fileTimeDuration != 0) {
                        holder.audioSeekBar.setVisibility(View.VISIBLE);
                        holder.downloadPercentText.setVisibility(View.GONE);
                    } else {
                        holder.audioSeekBar.setVisibility(View.GONE);
                        holder.downloadPercentText.setVisibility(View.VISIBLE);
                    }
                    holder.mediaText.setVisibility(View.VISIBLE);
                    holder.menuButton.setVisibility(View.VISIBLE);
                } else {
                    holder.highlightIcon.setBackgroundResource(R.drawable.chat_talk_blue_sound_04);
                    if (item.fileTimeDuration != 0) {
                        holder.voiceSeekBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.voiceSeekBar.setVisibility(View.GONE);
                    }
                    holder.bottomSubText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (1 == item.isSelf) {
                holder.systemIcon.setBackgroundResource(R.drawable.chat_talk_blue_sound_03);
                holder.progressSeekBar.setVisibility(View.VISIBLE);
                holder.durationText.setVisibility(View.GONE);
                holder.systemTimeText.setVisibility(View.VISIBLE);
                holder.systemButton.setVisibility(View.GONE);
                if (3 == item.isReadedFlag) {
                    holder.timeLabel.setVisibility(View.VISIBLE);
                }
            } else {
                int requestSaveFlag = item.requestSaveFlag;
                if (0 == requestSaveFlag || 10 == requestSaveFlag) {
                    holder.editIcon.setBackgroundResource(R.drawable.chat_talk_blue_sound_03_receive);
                    if (item.fileTimeDuration != 0) {
                        holder.audioSeekBar.setVisibility(View.VISIBLE);
                        holder.downloadPercentText.setVisibility(View.GONE);
                    } else {
                        holder.audioSeekBar.setVisibility(View.GONE);
                        holder.downloadPercentText.setVisibility(View.VISIBLE);
                    }
                    holder.mediaText.setVisibility(View.VISIBLE);
                    holder.menuButton.setVisibility(View.GONE);
                    if (-2 == item.isReadedFlag) {
                        ChatListViewAdapter.applyUnreadMark(item, holder, context);
                    }
                } else {
                    holder.highlightIcon.setBackgroundResource(R.drawable.chat_talk_blue_sound_03);
                    if (item.fileTimeDuration != 0) {
                        holder.voiceSeekBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.voiceSeekBar.setVisibility(View.GONE);
                    }
                    holder.bottomSubText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Reads the wired-headset state from the system on every call rather than using
     * ps.headsetMode. It does nothing when ps.playing is false. For received rows it acts only on
     * requestSaveFlag 0 or 10, and in each case that acts, the button is made visible before its
     * image is set.
     */
    public static void renderRouteIcon(ChatMessageHolder holder, VoicePlaybackState ps, ChatGroupMessage item, Context context) {
        boolean headsetOn = AudioRouteManager.isWiredHeadsetOn(context);

        if (ps.playing) {
            if (1 == item.isSelf) {
                if (headsetOn) {
                    holder.systemButton.setVisibility(View.VISIBLE);
                    holder.systemButton.setBackgroundResource(R.drawable.chat_talk_headset);
                } else {
                    holder.systemButton.setVisibility(View.VISIBLE);
                    holder.systemButton.setBackgroundResource(R.drawable.chat_talk_speaker);
                }
            } else {
                int requestSaveFlag = item.requestSaveFlag;
                if (0 == requestSaveFlag || 10 == requestSaveFlag) {
                    if (headsetOn) {
                        holder.menuButton.setVisibility(View.VISIBLE);
                        holder.menuButton.setBackgroundResource(R.drawable.chat_talk_headset);
                    } else {
                        holder.menuButton.setVisibility(View.VISIBLE);
                        holder.menuButton.setBackgroundResource(R.drawable.chat_talk_speaker);
                    }
                }
            }
        }
    }
}
