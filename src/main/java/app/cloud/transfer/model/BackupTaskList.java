package app.cloud.transfer.model;

import java.util.ArrayList;

import app.cloud.transfer.BackupTask;

/** The backup tasks of the history, newest first. */
public class BackupTaskList extends ArrayList<BackupTask> {
	private static final long serialVersionUID = 1L;
}
