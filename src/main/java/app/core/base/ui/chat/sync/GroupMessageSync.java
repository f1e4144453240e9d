package app.core.base.ui.chat.sync;

public class GroupMessageSync {
}
