package ws.cysano.im.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The page of a main-screen tab beyond the five known ones: an empty page.
 */
public class DemoFragment extends Fragment {

	public static DemoFragment newInstance() {
		return new DemoFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}
}
