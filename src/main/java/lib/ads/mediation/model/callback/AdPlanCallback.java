package lib.ads.mediation.model.callback;

public class AdPlanCallback {
}
