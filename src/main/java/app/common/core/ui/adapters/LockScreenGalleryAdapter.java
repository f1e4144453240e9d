package app.common.core.ui.adapters;

public class LockScreenGalleryAdapter extends android.widget.BaseAdapter {
}
