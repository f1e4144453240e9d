package sdk.ad.base.core.play.strategy;

public class AdManager {
}
