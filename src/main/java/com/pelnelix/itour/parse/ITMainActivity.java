/*
 * Hosts four bottom tabs (Tour, List, Map, Share) whose screens are fragments placed in
 * R.id.realtabcontent, while the TabHost only shows empty placeholder views. Each tab's tag,
 * fragment class, arguments and live fragment are kept in a TabInfo in mapTabInfo, and
 * onTabChanged removes the last fragment and adds or reattaches the new one. onCreate registers a
 * data-ready receiver, builds the tabs, fetches the data manager, restores the saved tab, then
 * sets up the drawer and a custom action bar. A RESULT_SHOW_MAP result arriving from another
 * activity is stored by onActivityResult and acted on in onResume. The home button opens and
 * closes the end-side drawer.
 */
package com.pelnelix.itour.parse;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.pelnelix.common.PIResourceUtils;
import com.pelnelix.itour.R;
import com.pelnelix.itour.broadcastreceivers.parse.DataReadyBroadcastReceiver;
import com.pelnelix.itour.broadcastreceivers.parse.DataReadyCallback;
import com.pelnelix.itour.enums.WTConstants;
import com.pelnelix.itour.fragments.parse.ITListFragment;
import com.pelnelix.itour.fragments.parse.ITMapFragment;
import com.pelnelix.itour.fragments.parse.ITTourFragment;
import com.pelnelix.itour.fragments.parse.PlaceholderFragment;
import com.pelnelix.itour.managers.ITDataManager;
import com.pelnelix.itour.utils.ITFontUtils;

import java.util.HashMap;

public class ITMainActivity extends FragmentActivity implements OnTabChangeListener, DataReadyCallback {
	private static final String MAP_ACTION = "com.pelnelix.itour.SHOW_MAP";
	public TabHost mTabHost;
	/**
	 * Maps the tags "Tab1" to "Tab4" to their TabInfo. An unknown tag yields null in onTabChanged,
	 * which removes the current fragment and leaves the content area empty.
	 */
	public HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();
	/**
	 * The tab whose fragment is currently shown in realtabcontent. It is null until the first
	 * onTabChanged call.
	 */
	protected TabInfo mLastTab = null;
	ProgressDialog pDialog;
	protected ITDataManager dataManager;

	/**
	 * Null until a RESULT_SHOW_MAP result arrives. Once set, it stays set for the life of this
	 * activity.
	 */
	Bundle bundle;
	/**
	 * -1 means no result is waiting. onActivityResult sets it and onResume clears it.
	 */
	int result_code = -1;

	/**
	 * Links a tab tag to its fragment class and arguments. fragment is filled lazily by
	 * onTabChanged, or by addTab when the fragment manager already holds a fragment with this tag.
	 */
	public class TabInfo {
		public String tag;
		public Class clss;
		public Bundle args;

		private Fragment fragment;
		private MapFragment mapfragment;
		private boolean ismap;

		public TabInfo(String tag, Class clazz, Bundle args) {
			this.tag = tag;
			this.clss = clazz;
			this.args = args;
		}
	}

	/**
	 * TabHost requires content for every spec, but the real screens are fragments. Each tab
	 * therefore gets a blank zero-minimum View so that it takes up no visible space.
	 */
	class TabFactory implements TabContentFactory {
		private final Context mContext;

		public TabFactory(Context context) {
			mContext = context;
		}

		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}

	}

	public ITMainActivity() {
	}

	/**
	 * Registered in onCreate and unregistered in onStop.
	 */
	public DataReadyBroadcastReceiver receiver;
	/**
	 * Only RESULT_SHOW_MAP is acted on. The waypoint bytes are kept in bundle, and onResume, which
	 * runs after this callback, switches to the map tab. Every later tab fragment gets bundle as
	 * its arguments.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		result_code = resultCode;
		if (resultCode == WTConstants.RESULT_SHOW_MAP) {
			bundle = new Bundle();
			byte ba[] = data.getByteArrayExtra(ITConstants.WT_INTENT_WAYPOINT);
			// A byte array is Serializable, so it can be stored with putSerializable under the
			// same key it arrived with.
			bundle.putSerializable(ITConstants.WT_INTENT_WAYPOINT, ba);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The inflated layout must contain android.R.id.tabhost, R.id.realtabcontent and
		// R.id.mainContainer, because each of them is looked up below.
		setContentView(PIResourceUtils.getLayoutResId("tabs_layout", this));

		receiver = new DataReadyBroadcastReceiver(this);
		// The action string is the package name with "DataReady" appended and no separator; for
		// example, "com.pelnelix.itour" becomes "com.pelnelix.itourDataReady". Any sender must
		// broadcast exactly this string.
		registerReceiver(receiver, new IntentFilter(this.getPackageName() + "DataReady"));

		// Initialise the TabHost
		initialiseTabHost(savedInstanceState);

		// Runs after initialiseTabHost, so the Tour fragment has already been added by the time
		// the data manager is fetched.
		dataManager = ITDataManager.sharedDataManager(this);

		if (savedInstanceState != null) {
			// The change listener is already attached by initialiseTabHost, so selecting a
			// different tab here goes through onTabChanged and swaps the fragment. Selecting
			// "Tab1", which is already current, fires nothing.
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); // set the tab
																// as per the
																// saved state
		}


        // Drawer Layout and Actionbar settings
        setupDrawer();

        // Custom ActionBar
        setupActionBar(getLayoutInflater());

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Index 2 is Tab3. The mLastTab check in onTabChanged makes the repeated calls harmless.
		// The result is used once, so a later resume keeps the tab the user chose.
		if (result_code == WTConstants.RESULT_SHOW_MAP) {
			result_code = -1;
			mTabHost.setCurrentTab(2);
			mTabHost.setCurrentTabByTag("Tab3");
			onTabChanged("Tab3");
		}

	}

	@Override
	protected void onStop() {
		try {
			// The exception is ignored, so a receiver that is already unregistered, or was never
			// registered, does not stop onStop from reaching super.onStop.
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The key "tab" must match the one that onCreate reads back.
		outState.putString("tab", mTabHost.getCurrentTabTag()); // save the tab
																// selected
		super.onSaveInstanceState(outState);
	}

	@Override
	public void DataReady(){
	}

	/**
	 * Initialise the Tab Host
	 */
	public void initialiseTabHost(Bundle args) {

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must run before addTab whenever the TabHost is not owned by a TabActivity.
		mTabHost.setup();
		mTabHost.getTabWidget().setGravity(Gravity.BOTTOM);
		// Each indicator view is inflated from tab_layout with no parent and gets the same text
		// color and font as the others; only its label differs.
		TabSpec tabSpec1, tabSpec2, tabSpec3, tabSpec4;

        // Creating Tour tab view
		View viewTour = LayoutInflater.from(this).inflate(R.layout.tab_layout, null, false);
		TextView tourText = (TextView) viewTour.findViewById(R.id.textView);
		tourText.setText("TOUR");
        tourText.setTextColor(getResources().getColor(R.color.tab_text_color));
        tourText.setTypeface(ITFontUtils.getFontFromAsset(this));

		//Tab Setting for List
		View viewTab2 = LayoutInflater.from(this).inflate(R.layout.tab_layout, null, false);
		TextView tabText2 = (TextView) viewTab2.findViewById(R.id.textView);
		tabText2.setText("LIST");
        tabText2.setTextColor(getResources().getColor(R.color.tab_text_color));
        tabText2.setTypeface(ITFontUtils.getFontFromAsset(this));


        //Tab Setting for Map
		View viewTab3 = LayoutInflater.from(this).inflate(R.layout.tab_layout, null, false);
		TextView tabText3 = (TextView) viewTab3.findViewById(R.id.textView);
        tabText3.setTextColor(getResources().getColor(R.color.tab_text_color));
		tabText3.setText("MAP");
        tabText3.setTypeface(ITFontUtils.getFontFromAsset(this));


        // Creating Share tab view
		View viewShare = LayoutInflater.from(this).inflate(R.layout.tab_layout, null, false);
		TextView shareText = (TextView) viewShare.findViewById(R.id.textView);
		shareText.setText("SHARE");
        shareText.setTextColor(getResources().getColor(R.color.tab_text_color));
        shareText.setTypeface(ITFontUtils.getFontFromAsset(this));

		// The tabs are added in the order Tab1 to Tab4, which gives them indices 0 to 3. This is
		// why onResume's setCurrentTab(2) selects the Map tab.
		tabSpec1 = this.mTabHost.newTabSpec("Tab1").setIndicator(viewTour);
		// Every tab receives the activity's savedInstanceState as its fragment arguments, which is
		// null on a fresh start.
		TabInfo tabInfo = new TabInfo("Tab1", ITTourFragment.class, args);
		ITMainActivity.addTab(this, this.mTabHost, tabSpec1, tabInfo);
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		tabSpec2 = this.mTabHost.newTabSpec("Tab2").setIndicator(viewTab2);
		tabInfo = new TabInfo("Tab2", ITListFragment.class, args);

		ITMainActivity.addTab(this, this.mTabHost, tabSpec2, tabInfo);
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		tabSpec3 = this.mTabHost.newTabSpec("Tab3").setIndicator(viewTab3);
		tabInfo = new TabInfo("Tab3", ITMapFragment.class, args);
		ITMainActivity.addTab(this, this.mTabHost, tabSpec3, tabInfo);
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		tabSpec4 = this.mTabHost.newTabSpec("Tab4").setIndicator(viewShare);
		tabInfo = new TabInfo("Tab4", PlaceholderFragment.class, args);
		ITMainActivity.addTab(this, this.mTabHost, tabSpec4, tabInfo);
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		// The listener is attached only after this call, so TabHost's own selection of the first
		// tab during addTab never reaches onTabChanged. This explicit call is what puts the Tour
		// fragment on screen.
		onTabChanged("Tab1");

		this.mTabHost.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_NONE);
		this.mTabHost.setOnTabChangedListener(this);

		this.mTabHost.getTabWidget().getChildCount();
	}

	/**
	 * Add Tab content to the Tabhost
	 * 
	 * @param activity
	 * @param tabHost
	 * @param tabSpec
	 * @param tabInfo
	 */
	public static void addTab(ITMainActivity activity, TabHost tabHost, TabSpec tabSpec, TabInfo tabInfo) {
		// Attach a Tab view factory to the spec
		tabSpec.setContent(activity.new TabFactory(activity));
		String tag = tabSpec.getTag();

		// Check to see if we already have a fragment for this tab, probably
		// from a previously saved bundle
		tabInfo.fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		// A fragment restored by the fragment manager would otherwise stay visible on top of
		// whichever tab is chosen. It is detached now, and onTabChanged attaches it again when its
		// tab is selected. executePendingTransactions applies the detach before the tab is added.
		if (tabInfo.fragment != null && !tabInfo.fragment.isDetached()) {
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			ft.detach(tabInfo.fragment);
			ft.commit();
			activity.getSupportFragmentManager().executePendingTransactions();
		}

		tabHost.addTab(tabSpec);
	}

	/**
	 * Method for Tab changed
	 */

    @Override
    public void onTabChanged(String tag) {
        // Going from Tab1 to Tab3 removes the Tour fragment and creates the Map fragment. Going
        // back to Tab1 then re-adds the same Tour fragment object, because remove drops it from
        // the manager while TabInfo still holds it.
        TabInfo newTab = this.mapTabInfo.get(tag);

        if (mLastTab != newTab) {
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();

            if (mLastTab != null) {
                if (mLastTab.fragment != null) {
                    ft.remove(mLastTab.fragment);
                }
            }

            if (newTab != null) {
                if (newTab.fragment == null) {
                    // instantiate already applies newTab.args. When bundle is non-null,
                    // setArguments then replaces those arguments with the waypoint bundle.
                    newTab.fragment = Fragment.instantiate(this, newTab.clss.getName(), newTab.args);
                    if (bundle != null)
                        newTab.fragment.setArguments(bundle);
                    ft.add(R.id.realtabcontent, newTab.fragment, newTab.tag);
                } else {
                    if (bundle != null)
                        newTab.fragment.setArguments(bundle);
                    // A fragment restored and detached by addTab is attached again; a removed one
                    // is added.
                    if (newTab.fragment.isDetached())
                        ft.attach(newTab.fragment);
                    else
                        ft.add(R.id.realtabcontent, newTab.fragment, newTab.tag);
                }
            }

            // The transaction runs at once through executePendingTransactions, so the new fragment
            // is in place when this method returns.
            mLastTab = newTab;
            ft.commit();
            this.getSupportFragmentManager().executePendingTransactions();
        }

    }

    public void setupActionBar(LayoutInflater inflater) {
        getActionBar();

        // Enabling Home button
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        // The stock home icon is replaced with the drawer icon. Pressing it is handled in
        // onOptionsItemSelected.
        ImageView homeIcon = (ImageView) findViewById(android.R.id.home);
        homeIcon.setImageResource(R.drawable.ic_drawer);

        // Enabling Custom ActionBar
        ActionBar abar = getActionBar();
        // The parsed color has no alpha component, so the action bar background is opaque.
        abar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#777B84")));
        View viewActionBar = getLayoutInflater().inflate(R.layout.abs_layout, null);
        // The custom title view is centered horizontally, with its width wrapped to the text and
        // its height filling the bar.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        TextView textviewTitle = (TextView) viewActionBar.findViewById(R.id.ab_title);
        textviewTitle.setText("Dalton Civil War Tour");
        abar.setCustomView(viewActionBar, params);
        abar.setDisplayShowCustomEnabled(true);
        abar.setDisplayShowTitleEnabled(false);
        abar.setDisplayHomeAsUpEnabled(true);
        abar.setHomeButtonEnabled(true);
   }

    /**
     * Holds the view with id mainContainer, which must be a DrawerLayout for this cast to succeed.
     */
    public DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    public void setupDrawer() {

        // Set the sliding drawer as content view
        mDrawerLayout = (DrawerLayout) findViewById(R.id.mainContainer);

        // R.drawable.trans is the image given to the toggle. Both drawer callbacks are left empty,
        // so opening or closing a drawer triggers nothing beyond the toggle's own handling.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.trans, R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // toggles the end-side drawer when the home item is selected
        boolean handled = false;
        // The home item is matched here before the toggle sees it, so it opens or closes the
        // drawer at Gravity.END. mDrawerToggle.onOptionsItemSelected is reached only for other
        // items.
        if (item.getItemId() == android.R.id.home) {
            if (!mDrawerLayout.isDrawerOpen(Gravity.END)) {
                mDrawerLayout.openDrawer(Gravity.END);
            } else {
                mDrawerLayout.closeDrawer(Gravity.END);
            }

            handled = true;
        } else {
            if (mDrawerToggle.onOptionsItemSelected(item)) {
                handled = true;
            } else {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }
}
