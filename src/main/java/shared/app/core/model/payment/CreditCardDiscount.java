package shared.app.core.model.payment;

public class CreditCardDiscount {
}
