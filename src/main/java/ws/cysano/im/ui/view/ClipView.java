package ws.cysano.im.ui.view;

public class ClipView extends android.view.View {
}
