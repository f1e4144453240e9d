/*
 * Fixed list of three package names, filled in the constructor, that
 * AppLockDataManager.rootAppPackages uses for exact-name lookups.
 */
package app.applock;

import java.util.ArrayList;

/**
 * 受支持的ROOT软件列表
 * 
 */
public final class RootAppList extends ArrayList<String> {
	public RootAppList() {
		super();
		// KINGROOT
		add("com.kingroot.kinguser");
		// 360ROOT
		add("com.qihoo.permmgr");
		add("com.zhiqupk.root");

	}
}
