package com.ibm.aem.common;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Looks up the display texts of the energy-management server in the resource bundle
 * com.ibm.aem.common.AemStrings. A key that is not in the bundle gives the key itself.
 */
public class AemStringFetcher {

	private static final String BUNDLE_NAME = "com.ibm.aem.common.AemStrings";

	private static final Logger logger = Logger.getLogger("com.ibm.aem.common");

	private AemStringFetcher() {
	}

	/**
	 * @return the text for the key in the given locale
	 */
	public static String getString(String key, Locale locale) {
		// A null locale means the JVM default locale.
		if (locale == null) {
			locale = Locale.getDefault();
		}
		try {
			// Uses this class's loader, so the bundle is found in this plug-in whatever loader the
			// caller has.
			ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale, AemStringFetcher.class.getClassLoader());
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			logger.log(Level.FINE, "No text for key " + key + " in " + BUNDLE_NAME, e);
			// Returns the key instead of failing, so a missing text shows up as its key.
			return key;
		}
	}

	/**
	 * @return the text for the key with {0}, {1}, ... replaced by the arguments
	 */
	public static String getString(String key, Locale locale, Object[] args) {
		String text = getString(key, locale);
		// Without arguments the text is returned as written, so quotes and braces are not parsed
		// as MessageFormat syntax.
		if (args == null || args.length == 0) {
			return text;
		}
		// With arguments, MessageFormat rules apply: a single quote in the text must be doubled.
		return new MessageFormat(text, (locale == null) ? Locale.getDefault() : locale).format(args);
	}
}
