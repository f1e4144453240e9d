package ws.cysano.im.ui.others.vaultfirstguide;

public class VaultFirstGuideAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
}
