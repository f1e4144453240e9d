package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import app.core.AppState;
import app.core.call.SortableEntry;
import app.util.DateFormats;
import app.telvivex.db.TelviVexTableOperation;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.JucoreAdp.stub.StubPhoneGateway;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.telvivex.bean.HistoryBean;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.call.CallHistoryManagerFragment;
import ws.cysano.im.ui.telvivex.CallNoFeeAlertActivity;
import ws.cysano.im.ui.telvivex.PrivateCallActivity;
import ws.cysano.im.ui.telvivex.PrivateReceiveCallActivity;
import ws.cysano.sentry.R;

/** Phone calls through a private number, out and in, through the core stand-in's phone gateway. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallsTest.RawResourceFd.class)
public class PhoneCallTest {

	@Before
	public void freshDevice() {
		new CallsTest().freshDevice();
		new PrivateNumberTest().freshDevice();
	}

	/**
	 * The user calls a phone from the trial number: the gateway puts it through and the phone
	 * answers; they talk, the user hangs up, the gateway hears it and the minutes are counted.
	 * Then a phone calls the number: the user answers, they talk and the phone hangs up. Both
	 * calls are in the number's call history with their times.
	 */
	@Test
	public void phoneCallsOutAndIn() throws Exception {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		PrivateNumberTest.takeTrial(main);
		MessagingTest.startServices();
		String number = PrivateNumberTest.picked;
		// Ten of the trial's twenty minutes used earlier, on the server and in the app.
		PrivateNumberTest.me().plans.get(0).usedMinutesOut = 10;
		Callplan plan = TelviVexTableOperation.queryCallplan(number);
		plan.usedMinutesOut = 10;
		TelviVexTableOperation.insertCallPlan(PrivateNumberTest.userId(), plan);
		ActivityController<PrivateCallActivity> outCall = dial(main, "2125550123");
		PrivateCallActivity out = outCall.get();
		CallsTest.talk(out);
		CallsTest.tap(out, R.id.btn_hangup);
		AppStarter.settle();
		assertTrue(out.isFinishing());
		outCall.pause().stop().destroy();
		StubPhoneGateway.Call placed = CoreServer.get().phones.calls.get(0);
		assertEquals(number + " 12125550123 false", placed.privateNumber + " " + placed.phone + " " + placed.incoming);
		assertTrue("the gateway heard the hang-up", placed.endedByUser);
		assertEquals(1, placed.minutes);
		assertEquals(11, PrivateNumberTest.me().plans.get(0).usedMinutesOut);
		assertEquals(11, TelviVexTableOperation.queryCallplan(number).usedMinutesOut);
		// The plan's minutes left are down to nine: the app says so once.
		assertEquals(CallNoFeeAlertActivity.class, AppStarter.follow(PrivateNumberTest.next(out)).getClass());

		CoreServer.get().phones.callTo(number, "13105550177");
		CoreServer.get().drain();
		AppStarter.settle();
		Intent rings = PrivateNumberTest.next(main);
		assertEquals(PrivateReceiveCallActivity.class.getName(), rings.getComponent().getClassName());
		ActivityController<PrivateReceiveCallActivity> ringing = Robolectric.buildActivity(PrivateReceiveCallActivity.class, rings).setup();
		// ringing, not locked: Answer and Decline on the screen, no call-password keypad or field
		assertFalse(ringing.get().findViewById(R.id.receivecall_gridview).isShown());
		assertFalse(ringing.get().findViewById(R.id.edt_password).isShown());
		assertTrue(ringing.get().findViewById(R.id.btn_hangup).getGlobalVisibleRect(new android.graphics.Rect()));
		assertTrue(ringing.get().findViewById(R.id.btn_answer).getGlobalVisibleRect(new android.graphics.Rect()));
		CallsTest.tap(ringing.get(), R.id.btn_answer);
		Intent answered = PrivateNumberTest.next(ringing.get());
		ringing.pause().stop().destroy();
		ActivityController<PrivateCallActivity> inCall = Robolectric.buildActivity(PrivateCallActivity.class, answered).setup();
		PrivateCallActivity in = inCall.get();
		CallsTest.talk(in);
		CoreServer.get().phones.hangUp(number);
		CoreServer.get().drain();
		AppStarter.settle();
		assertTrue(AppStarter.visibleTexts(in).toString(), AppStarter.visibleTexts(in).contains(in.getString(R.string.private_call_end)));
		CallsTest.waitFor(in::isFinishing);
		assertTrue(in.isFinishing());
		StubPhoneGateway.Call received = CoreServer.get().phones.calls.get(1);
		assertTrue("the gateway heard the answer", received.answeredAt > 0 && !received.endedByUser);
		assertEquals(1, PrivateNumberTest.me().plans.get(0).usedMinutesIn);
		inCall.pause().stop().destroy();

		// The Calls tab lists each phone; its page shows the call's date and how long it took.
		CallHistoryManagerFragment tab = CallsTest.callTab((MainActivity) main);
		tab.startLoadingThread();
		AppStarter.settle();
		List<String> pages = new ArrayList<>();
		for (SortableEntry entry : tab.allRecords) {
			HistoryBean call = entry.payload instanceof Friend ? ((Friend) entry.payload).historyBean : null;
			if (call != null) {
				tab.openHistoryDetail(call);
				List<String> shown = AppStarter.visibleTexts(AppStarter.follow(PrivateNumberTest.next(main)));
				pages.add(call.alias + " " + shown.contains(DateFormats.formatTimestamp(main, call.endTime)) + " "
						+ shown.stream().anyMatch(t -> t.matches("00:0[1-9]")));
			}
		}
		assertEquals(Arrays.asList("13105550177 true true", "12125550123 true true"), pages);

		// A second call in the same start rings too and is declined.
		ringing = Robolectric.buildActivity(PrivateReceiveCallActivity.class, ringsAgain(main, number)).setup();
		CallsTest.tap(ringing.get(), R.id.btn_hangup);
		AppStarter.settle();
		ringing.pause().stop().destroy();
		assertTrue("the gateway heard the refusal", CoreServer.get().phones.calls.get(2).endedByUser);
		// With the app in the background a third call only posts its notice; the phone gives up
		// before it is answered: the notice goes, and a fourth call still rings.
		RunningAppProcessInfo process = new RunningAppProcessInfo(main.getPackageName(), android.os.Process.myPid(), null);
		process.importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf(main.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
		ShadowNotificationManager notices = shadowOf(main.getSystemService(NotificationManager.class));
		CoreServer.get().phones.callTo(number, "13105550178");
		CoreServer.get().drain();
		AppStarter.settle();
		assertNotNull(notices.getNotification(200));
		CoreServer.get().phones.hangUp(number);
		CoreServer.get().drain();
		AppStarter.settle();
		assertNull(notices.getNotification(200));
		CoreServer.get().phones.callTo(number, "13105550179");
		CoreServer.get().drain();
		AppStarter.settle();
		assertNotNull("the fourth call rings", notices.getNotification(200));
		assertFalse("not refused as busy", CoreServer.get().phones.calls.get(4).endedByUser);
	}

	/**
	 * A call answered while the app is not connected waits to be answered until it is; the phone
	 * hangs up first and the call screen closes. A later call then rings and is not answered
	 * once the app is connected again: only the user's Answer answers it.
	 */
	@Test
	public void aCallHungUpBeforeTheAppConnectsLeavesTheNextCallRinging() throws Exception {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		PrivateNumberTest.takeTrial(main);
		MessagingTest.startServices();
		String number = PrivateNumberTest.picked;
		Intent rings = ringsAgain(main, number);
		// The app's connection is down (as when the call came by push) while the call rings.
		AppState.isBusy = false;
		ActivityController<PrivateReceiveCallActivity> ringing = Robolectric.buildActivity(PrivateReceiveCallActivity.class, rings).setup();
		CallsTest.tap(ringing.get(), R.id.btn_answer);
		Intent answered = PrivateNumberTest.next(ringing.get());
		ringing.pause().stop().destroy();
		ActivityController<PrivateCallActivity> inCall = Robolectric.buildActivity(PrivateCallActivity.class, answered).setup();
		CoreServer.get().phones.hangUp(number);
		CoreServer.get().drain();
		AppStarter.settle();
		CallsTest.waitFor(inCall.get()::isFinishing);
		assertTrue(inCall.get().isFinishing());
		inCall.pause().stop().destroy();

		ringing = Robolectric.buildActivity(PrivateReceiveCallActivity.class, ringsAgain(main, number)).setup();
		// Connected again while the next call rings.
		AppState.isBusy = true;
		Thread.sleep(1000);
		CallsTest.answers();
		List<StubPhoneGateway.Call> calls = CoreServer.get().phones.calls;
		assertEquals("the next call is not answered by itself", 0, calls.get(calls.size() - 1).answeredAt);
		ringing.pause().stop().destroy();
		// The gateway's calls go with this device: the other case counts its own from the first.
		calls.clear();
	}

	/**
	 * Calls in forwarded to a Mexican number, turned on and its country chosen by finger: the
	 * forward screen opened again shows Mexico and the number as typed.
	 */
	@Test
	public void mexicanForwardStaysMexicanWhenOpenedAgain() throws Exception {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		Activity details = PrivateNumberTest.takeTrial(main);
		Activity forward = PrivateNumberTest.tap(details, details.findViewById(R.id.rl_call_forward));
		ChatScreenTest.tap(forward, forward.findViewById(R.id.checkbox_forward_switch));
		AppStarter.settle();
		ChatScreenTest.tap(forward, forward.findViewById(R.id.private_transfer_country_rl));
		AppStarter.settle();
		Intent toCountries = PrivateNumberTest.next(forward);
		Activity countries = CloudBackupTest.cover(forward, toCountries);
		ChatScreenTest.tap(countries, countries.findViewById(R.id.private_select_country_mexico_relativelayout));
		AppStarter.settle();
		shadowOf(forward).receiveResult(toCountries, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
		CloudBackupTest.back(countries, forward);
		((EditText) forward.findViewById(R.id.edt_number)).setText("5512345678");
		AppStarter.settle();
		ChatScreenTest.tap(forward, forward.findViewById(R.id.private_transfer_done_tv));
		AppStarter.settle();
		CoreServer.get().drain();
		AppStarter.settle();
		assertTrue(forward.isFinishing());
		forward = PrivateNumberTest.tap(details, details.findViewById(R.id.rl_call_forward));
		assertEquals("Mexico", ((TextView) forward.findViewById(R.id.private_transfer_country_tv)).getText().toString());
		assertEquals("551-234-5678", ((EditText) forward.findViewById(R.id.edt_number)).getText().toString());
	}

	/** A phone calls the number: the ringing screen opens. */
	static Intent ringsAgain(FragmentActivity main, String number) {
		CoreServer.get().phones.callTo(number, "13105550178");
		CoreServer.get().drain();
		AppStarter.settle();
		Intent rings = PrivateNumberTest.next(main);
		assertEquals(PrivateReceiveCallActivity.class.getName(), rings.getComponent().getClassName());
		return rings;
	}

	/** Calls tab, the keypad, the number to call from; on its dial screen the digits and Call: the call screen. */
	static ActivityController<PrivateCallActivity> dial(FragmentActivity main, String digits) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof CallHistoryManagerFragment) {
				((CallHistoryManagerFragment) f).startLoadingThread();
				AppStarter.settle();
				Activity select = PrivateNumberTest.tap(main, f.getView().findViewById(R.id.call_history_dial_pad_rl));
				ListView numbers = select.findViewById(R.id.lv_phone);
				Activity dial = PrivateNumberTest.tap(select, numbers.getAdapter().getView(0, null, numbers).findViewById(R.id.ll_bg));
				GridView keypad = dial.findViewById(R.id.gv_keyboard);
				for (char digit : digits.toCharArray()) {
					keypad.performItemClick(null, digit == '0' ? 10 : digit - '1', 0);
				}
				dial.findViewById(R.id.call_btn).performClick();
				AppStarter.settle();
				Intent call = PrivateNumberTest.next(dial);
				return Robolectric.buildActivity(PrivateCallActivity.class, call).setup();
			}
		}
		throw new AssertionError("no call tab");
	}
}
