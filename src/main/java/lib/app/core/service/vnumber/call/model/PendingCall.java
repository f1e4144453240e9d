package lib.app.core.service.vnumber.call.model;

import app.trial.model.ClientState;

/**
 * The phone call being placed (AppState's pending action, a ClientState): label the number
 * called, callIn the server's transaction id once granted.
 */
public class PendingCall extends ClientState {
}
