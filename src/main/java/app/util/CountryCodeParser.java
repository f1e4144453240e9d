package app.util;

public class CountryCodeParser {
}
