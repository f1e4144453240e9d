package core.app.common.ui.listener;

public class CopyIdListener {
}
