package app.ui.chat.stats;

public class BackupStatsRecorder {
}
