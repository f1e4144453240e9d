package app.im.base.model.task;

/**
 * The background tasks of a chat screen; ChatListViewActivity makes one per screen and uses no
 * member of it.
 */
public class TaskManager {

	public TaskManager() {
	}
}
