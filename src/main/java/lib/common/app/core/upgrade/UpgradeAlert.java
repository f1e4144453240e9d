package lib.common.app.core.upgrade;

public class UpgradeAlert {
}
