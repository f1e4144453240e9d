package app.telvivex.lookup;

public class PhoneRecordLookup {
}
