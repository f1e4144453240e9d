package lib.app.core.service.vnumber;

public class CallerNumberFormatter {
}
