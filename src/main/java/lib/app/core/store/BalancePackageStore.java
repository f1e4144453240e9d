package lib.app.core.store;

public class BalancePackageStore {
}
