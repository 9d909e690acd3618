/* Stand-in for the DocumentView text library's hyphenator (not served here): names the language whose
 * hyphenation the framework applies. */
package com.bluejamesbond.text.hyphen;

import java.util.Locale;

public class DefaultHyphenator {
	public enum HyphenPattern {
		PT("pt"), EN_US("en");

		final Locale locale;

		HyphenPattern(String language) {
			locale = new Locale(language);
		}
	}

	final Locale locale;

	DefaultHyphenator(Locale locale) {
		this.locale = locale;
	}

	public static DefaultHyphenator getInstance(HyphenPattern pattern) {
		return new DefaultHyphenator(pattern.locale);
	}

	public Locale getLocale() {
		return locale;
	}
}
