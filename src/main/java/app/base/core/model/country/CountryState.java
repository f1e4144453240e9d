package app.base.core.model.country;

import app.core.countrycode.CountryCodeState;

/**
 * The account's country state (CountryCodeState: reset on sign-out), under the name the first
 * login screen uses.
 */
public class CountryState extends CountryCodeState {
}
