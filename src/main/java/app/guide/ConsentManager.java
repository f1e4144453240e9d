package app.guide;

import java.util.Arrays;
import java.util.List;

import app.analytics.GaReporter;
import app.util.AppInstalledUtil;
import app.util.CountryUtil;
import app.util.DateTextUtil;
import app.util.Logger;

import ws.cysano.im.ui.KexinApp;
import ws.cysano.sentry.R;

/**
 * {@code RequestConsentManager} manages requestConsent related states, including whether 
 * (a) the user is inside European Union
 * (b) the user has given consent
 * (c) does the consent still relevant
 */
public class ConsentManager {
  public boolean loaded = false;

  public List<String> europeanCountries;
  public String countryCode;
  public boolean agreed;

  public ConsentManager(NoOpArg arg) {
    this();
  }

  public ConsentManager() {
    loadConsentState();
  }

  /**
   * Created on the first getInstance() call, and class loading makes that creation thread-safe.
   * KexinApp must already be available at that point.
   */
  private static final class ConsentManagerHolder {
    public static final ConsentManager INSTANCE = new ConsentManager(null);

    public static ConsentManager getInstance() {
      return INSTANCE;
    }
  }

  public static ConsentManager getInstance() {
    return ConsentManagerHolder.getInstance();
  }

  /**
   * Reads the stored answer, the country list and the country code once; later preference changes
   * are not reloaded here.
   */
  public final void loadConsentState() {
    this.agreed = ConsentPrefs.isRequestConsented();
    this.europeanCountries = Arrays.asList(
        KexinApp.getInstance().getApplicationContext().getResources().getStringArray(R.array.european));
    countryCode = CountryUtil.getCountryCode(KexinApp.getInstance());
    // Falls back to the locale's country when no code was found.
    if (DateTextUtil.isEmpty(countryCode)) {
      countryCode = KexinApp.getInstance().getResources().getConfiguration().locale.getCountry();
    }
    Logger.info("RequestConsentManager", "cc = " + countryCode);
  }

  /**
   * Whether consent is settled for this user
   * @return true if consent is not required or has been given
   */
  public boolean isConsentGiven() {
    // only users in the European Union need to give consent
    if (!isInEuropeanUnion()) {
      return true;
    }

    return agreed;
  }

  /**
   * Are we inside European Union
   */
  public boolean isInEuropeanUnion() {
    // Returns false when the list is missing or empty, there is no country code, or this is not
    // the main app package; the short-circuit keeps toUpperCase off a null code. Otherwise "de"
    // matches a list entry "DE", so entries must be upper case.
    return !(europeanCountries == null
        || (europeanCountries != null && europeanCountries.size() == 0)
        || DateTextUtil.isEmpty(countryCode)
        || !AppInstalledUtil.isMainAppPackage(KexinApp.getInstance()))
        && europeanCountries.contains(countryCode.toUpperCase());
  }

  /**
   * True if the user is inside the European Union or a consent was recorded before
   */
  public boolean isConsentRelevant() {
  	boolean isEu = isInEuropeanUnion();
  	// Read from preferences, not from the cached agreed field.
  	boolean isRequestRecord = ConsentPrefs.isRequestConsented();
    return (isEu || isRequestRecord);
  }

  public void setAgreed(boolean agreed) {
    this.agreed = agreed;
    ConsentPrefs.setRequestConsented(this.agreed);
    // The event is logged whatever value is passed.
    GaReporter.logEventIfNotNull(KexinApp.getInstance(), "GDPR", "Agree", null, 0L);
  }
}
