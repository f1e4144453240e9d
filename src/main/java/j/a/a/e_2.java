package j.a.a;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus (EventBus's default bus) under the short name the REST callback posts
 * through: a() is the bus, a(event) posts the event to its subscribers.
 */
public class e_2 {

	private static final e_2 INSTANCE = new e_2();

	public static e_2 a() {
		return INSTANCE;
	}

	public void a(Object event) {
		EventBus.getDefault().post(event);
	}
}
