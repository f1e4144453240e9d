package app.core.base.model.privatenumber;

import app.telvivex.DefaultPhoneDataProvider;

/**
 * Sends the settings of a private number (voicemail, who may call it) to the server: the
 * PhoneNumberListener that DefaultPhoneDataProvider implements, made without a screen, as the
 * other private-number screens make it.
 */
public class PhoneNumberSettingsUpdater extends DefaultPhoneDataProvider {
}
