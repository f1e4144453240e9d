package ws.cysano.im.ui.others.firstguide;

public class FgPageOneFragment extends android.support.v4.app.Fragment {
}
