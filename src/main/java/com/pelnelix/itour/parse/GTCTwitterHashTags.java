/*
 * Opens a full-screen web view on the public search page for the hash tag held in GlobalClassLG.
 */
package com.pelnelix.itour.parse;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnelix.itour.utils.GlobalClassLG;

/**
 * Shows the posts for the tour's hash tag on the search page.
 */
public class GTCTwitterHashTags extends Activity {
	static final String SEARCH_PAGE = "https://twitter.com/search?q=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this view.
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		// Uri.encode turns "#" into "%23", so the tag reaches the query as text and not as a page
		// fragment.
		web.loadUrl(SEARCH_PAGE + Uri.encode(GlobalClassLG.lg_hashtags));
	}
}
