/* Stand-in for the DocumentView text library (not served here): a TextView that justifies with the
 * framework's inter-word justification and hyphenates with the framework's hyphenation. */
package com.bluejamesbond.text;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bluejamesbond.text.hyphen.DefaultHyphenator;

public class DocumentView extends TextView {
	final DocumentLayoutParams params = new DocumentLayoutParams();

	public DocumentView(Context context) {
		super(context);
		setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
	}

	public DocumentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
	}

	public DocumentLayoutParams getDocumentLayoutParams() {
		return params;
	}

	public class DocumentLayoutParams {
		public void setHyphenator(DefaultHyphenator hyphenator) {
			setTextLocale(hyphenator.getLocale());
		}

		public void setHyphenated(boolean hyphenated) {
			setHyphenationFrequency(hyphenated ? Layout.HYPHENATION_FREQUENCY_FULL : Layout.HYPHENATION_FREQUENCY_NONE);
		}
	}
}
