package app.client.base.core.virtualnumber.alarm;

/**
 * The broadcast of the alarms set before a private phone number expires (PhoneExpireAlarmReceiver).
 */
public final class PhoneAlarmAction {

	public static final String ACTION_EXPIRE_ALARM = "ws.cysano.im.model.constant.ACTION_PHONE_EXPIRE_ALARM";

	private PhoneAlarmAction() {
	}
}
