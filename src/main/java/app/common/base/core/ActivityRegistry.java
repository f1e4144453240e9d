package app.common.base.core;

import app.core.ActivityStack;

/**
 * The stack of the app's open screens (ActivityStack: getInstance, finishAll) under the name the
 * account screens use.
 */
public class ActivityRegistry extends ActivityStack {

	private static final long serialVersionUID = 1L;
}
