package com.pelnelix.itour.parse;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseObject;
import com.pelnelix.itour.R;
import com.pelnelix.itour.data.parse.CreekCaption;

/**
 * Joins the app to its cloud backend: the caption rows load as CreekCaption, and Parse talks to
 * the server named in the string resources.
 */
public class ITApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ParseObject.registerSubclass(CreekCaption.class);
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_app_id))
				.clientKey(getString(R.string.parse_client_key))
				.server(getString(R.string.parse_server_url))
				.build());
	}
}
