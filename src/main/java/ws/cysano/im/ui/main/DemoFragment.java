package ws.cysano.im.ui.main;

public class DemoFragment extends android.support.v4.app.Fragment {
}
