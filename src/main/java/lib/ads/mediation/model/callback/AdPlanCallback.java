package lib.ads.mediation.model.callback;

import adkit.mediation.sdk.config.strategy.LoadPlayStrategy;

/**
 * The callback of an ad load or play plan (LoadPlayStrategy): a strategy overrides the end it
 * waits for.
 */
public abstract class AdPlanCallback extends LoadPlayStrategy {
}
