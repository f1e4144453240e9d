package app.main.core.model.payment.bean;

public class BillingInfo {
}
