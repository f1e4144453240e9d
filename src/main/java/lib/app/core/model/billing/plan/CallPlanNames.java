package lib.app.core.model.billing.plan;

public class CallPlanNames {
}
