package app.common.base.db;

import android.content.Context;

import app.telvivex.db.GroupManager;

/** The stored circles (GroupManager) as the circle screen marks them. */
public class CircleDao {

	public static void markGroupRead(long circleId, Context context) {
		GroupManager.markCircleRead(circleId, context);
	}
}
