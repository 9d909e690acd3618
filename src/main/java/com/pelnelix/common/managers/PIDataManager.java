package com.pelnelix.common.managers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.parse.ConfigCallback;
import com.parse.FindCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.pelnelix.common.parse.PIDataObject;
import com.pelnelix.common.parse.PITypeContainer;
import com.pelnelix.itour.data.parse.CreekCaption;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Process-wide holder of the content loaded from the cloud. items maps each type's file name to
 * its loaded objects; currentDataVersion is the cloud's data version that was last loaded, kept
 * in the app's preferences.
 */
public class PIDataManager {
	static final String DATA_VERSION = "DataVersion";
	static final List<PITypeContainer> TYPES = Arrays.asList(
			new PITypeContainer(CreekCaption.class, "Captions", "captions", "Captions"));
	static PIDataManager sharedDataManager;

	Context context;
	public JSONObject items = new JSONObject();
	public float currentDataVersion;

	private PIDataManager(Context ctx) {
		context = ctx.getApplicationContext();
		currentDataVersion = preferences().getFloat(DATA_VERSION, 0);
	}

	/**
	 * The first call loads the cloud's content in the background.
	 */
	public static PIDataManager sharedDataManager(Context context) {
		if (sharedDataManager == null) {
			sharedDataManager = new PIDataManager(context);
			sharedDataManager.checkDataVersion(false);
		}
		return sharedDataManager;
	}

	SharedPreferences preferences() {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/**
	 * Reads the cloud's data version; when forced, newer than the loaded one or nothing is loaded
	 * yet, loads every type, stores the version and sends the DataReady broadcast. A failed call
	 * leaves everything as it was.
	 */
	public void checkDataVersion(final boolean force) {
		ParseConfig.getInBackground(new ConfigCallback() {
			@Override
			public void done(ParseConfig config, ParseException e) {
				if (e != null) {
					e.printStackTrace();
					return;
				}
				float version = (float) config.getDouble(DATA_VERSION);
				if (force || version > currentDataVersion || items.length() == 0)
					loadType(0, version);
			}
		});
	}

	void loadType(final int index, final float version) {
		if (index == TYPES.size()) {
			currentDataVersion = version;
			preferences().edit().putFloat(DATA_VERSION, version).commit();
			Intent intent = new Intent(context.getPackageName() + "DataReady");
			intent.putExtra(context.getPackageName() + "DataReady", true);
			context.sendBroadcast(intent);
			return;
		}
		final PITypeContainer type = TYPES.get(index);
		ParseQuery.getQuery(type.cloudName).findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> rows, ParseException e) {
				if (e != null) {
					e.printStackTrace();
					return;
				}
				ArrayList<PIDataObject> loaded = new ArrayList<PIDataObject>();
				for (ParseObject row : rows) {
					PIDataObject object = (PIDataObject) row;
					ArrayList<JSONObject> fields = new ArrayList<JSONObject>();
					JSONArray array = row.getJSONArray("Fields");
					for (int i = 0; array != null && i < array.length(); i++)
						fields.add(array.optJSONObject(i));
					object.loadWithArray(fields);
					loaded.add(object);
				}
				try {
					items.put(type.fileName, loaded);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				loadType(index + 1, version);
			}
		});
	}
}
