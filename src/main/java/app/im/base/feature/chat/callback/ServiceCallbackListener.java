package app.im.base.feature.chat.callback;

public interface ServiceCallbackListener {
}
