package app.shared.core.model.telvivex.phone;

public class PhoneRecordManager {
}
