package app.core.common.data.country;

public class CountryInfo {
}
