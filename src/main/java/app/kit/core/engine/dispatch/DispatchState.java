package app.kit.core.engine.dispatch;

/**
 * The state of the chat's message dispatch, held by ChatListViewActivity.dispatchState; the screen uses no member of it.
 */
public class DispatchState {
}
