/*
 * Plain data holder whose identity fields are filled from AppState at construction. The user
 * number and account id come from the account, the session id and start from the session, and
 * createdAt from the clock. AppState must therefore hold an account and a session whenever one is
 * created. All other fields start at Java defaults.
 */
package app.trial.model;

import app.core.AppState;

public class ClientState {

    public long data;

    public long lastCall;

    public long nextSync;

    public long lastSign;

    public int sequence;

    public short flags;

    public String label;

    public long zoneId;

    public long zoneOffset;

    public long balance;

    public long period;

    public int version;

    public short kind;

    public String token;

    public int width;

    public int height;

    public int count;

    public long userNumber = AppState.getInstance().getAccount().userNumber;

    public long accountId = AppState.getInstance().getAccount().accountId;

    public long sessionId = AppState.getInstance().getSession().id;

    public long sessionStart = AppState.getInstance().getSession().sessionStart;

    public long createdAt = System.currentTimeMillis();

    // The private-number call this state is kept for.

    /** The peer's phone number. */
    public String phoneNumber;

    public int callType;

    /** Time the call went out, and the incoming session id. */
    public long callOut;

    public long callIn;

    public long startTime;

    public short shortCode;

    public long lastSeen;

    public long smsIn;

    public long lastSms;

    public long balanceHigh;

    public long balanceLow;

}
