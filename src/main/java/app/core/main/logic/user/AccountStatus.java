package app.core.main.logic.user;

import android.content.Context;

import app.core.AppState;
import app.telvivex.db.TelviVexTableOperation;

/**
 * Answers about the signed-in account's state: deactivated, locked, holding a private number.
 */
public class AccountStatus {
	private final AppState state;

	public AccountStatus(AppState state) {
		this.state = state;
	}

	public boolean isDeactivated(Context context) {
		return state.getAccount().getDeactivated(context);
	}

	/** Locked while the account is deactivated or was deactivated at launch. */
	public boolean isLocked(Context context) {
		return isDeactivated(context) || state.getAccount().launchDeactivated;
	}

	/** Whether the account has an active private number (its private tab shows). */
	public boolean isActive() {
		return TelviVexTableOperation.hasActivePhoneNumber(String.valueOf(state.getUserId()));
	}
}
