/*
 * Shows the bookmarked phrases, the rows of the Italianphrases table with flag = 1, in a list
 * whose translation column is the language stored in preferences. onCreate picks a dark or light
 * layout, wires the buttons and posts loadRunnable 200 ms later. That runnable queries the rows,
 * builds the PhraseCursorAdapter and registers reloadReceiver. From then on every refresh is a
 * local broadcast that makes reloadCursor re-run the same query and hand the adapter a fresh
 * cursor. onResume, the three display-mode entries of the language menu and the delete-all dialog
 * all send that broadcast, and the first visible position saved on destroy is what the
 * scroll-to-last menu entry returns to.
 */
package com.bratedex.app.italianphrases.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.bratedex.app.italianphrases.R;

import java.util.ArrayList;

import app.phrase.ui.PhraseCursorAdapter;

import base.BaseActivity;

import util.AppUtils;
import util.DatabaseManager;
import util.PreferenceHelper;

public class YourBookmarkActivity extends BaseActivity implements View.OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener {
	ListView listView;
	ImageButton languageButton;
	String themeValue;
	BottomNavigationView bottomNavigation;
	ImageButton backButton, deleteButton, hiddenButton;
	Context context;
	PhraseCursorAdapter adapter;
	private int count = 0;
	/**
	 * Concatenated into the SQL as a column name, so it must name a column of Italianphrases: with
	 * the default "en" the query selects "_id, it, en, flag ...".
	 */
	String displayLanguage="";
	int selectedIndex = -1;
	String language = "en";
	TextView emptyTextView;
	/**
	 * Shared by reloadCursor and loadRunnable, and re-fetched from DatabaseManager on each query
	 * rather than opened here.
	 */
	private SQLiteDatabase database;
	/**
	 * Created in onCreate on the main thread, so loadRunnable runs there too; it is used only to
	 * delay that runnable and to cancel it in onDestroy.
	 */
	private Handler handler;
	ArrayList items;
	private PopupMenu popupMenu;
	/**
	 * Runs the same bookmark query as loadRunnable and swaps the result into the existing adapter;
	 * synchronized, so two reloads cannot run this body at the same time on one activity.
	 */
	private synchronized void reloadCursor() {
		try {
			database = DatabaseManager.getInstance().getDatabase(context);
			String sql = "SELECT _id, it, " + displayLanguage + ", flag ,isremember,data FROM Italianphrases where flag = 1 ORDER by _id ASC ";
			Cursor cursor = database.rawQuery(sql, null);
			// Before loadRunnable has built the adapter, the new cursor is not given to any
			// adapter and the list stays as it was.
			if (cursor != null && adapter != null) adapter.changeCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registered in loadRunnable for both RELOAD_LIST_GROUP_BOOKMARK and RELOAD_LIST_GROUP; either
	 * action triggers the same re-query.
	 */
	private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getStringExtra("RELOAD_LIST_GROUP_BOOKMARK");
			reloadCursor();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		themeValue = sharedPrefs.getString("theme_preference_updated", "1");
		// Only "2" selects the dark theme and layout; the default "1" and any other value fall to
		// light. setTheme comes before setContentView so the layout inflates with that theme.
		if (themeValue.equals("2")) {
			setTheme(R.style.AppThemeDark);
			setContentView(R.layout.your_bookmark_layout_2);
		} else {
			setTheme(R.style.AppThemeLight);
			setContentView(R.layout.your_bookmark_layout);
		}
		context = this;

		bottomNavigation = findViewById(R.id.bottom_navigation);
		bottomNavigation.setOnNavigationItemSelectedListener(this);
		TextView textView = (TextView) findViewById(R.id.textViewTitle);
		textView.setText(getResources().getString(R.string.my_bookmark));
		ImageButton optionButton = (ImageButton) findViewById(R.id.buttonEdit);
		optionButton.setVisibility(View.GONE);
		deleteButton = (ImageButton) findViewById(R.id.buttonDelete);
		backButton = (ImageButton) findViewById(R.id.buttonBack);
		hiddenButton = (ImageButton) findViewById(R.id.buttonBack2);
		hiddenButton.setVisibility(View.GONE);
		backButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		languageButton = (ImageButton) findViewById(R.id.buttonlanguage);
		languageButton.setOnClickListener(this);
		languageButton.setVisibility(View.VISIBLE);

		handler = new Handler();

		refreshAds();
		language = sharedPrefs.getString("language_preference", "en");

		// Read from the same key as language, so both fields start equal; only displayLanguage
		// feeds the query and the adapter.
		displayLanguage = sharedPrefs.getString("language_preference", "en");

		items = new ArrayList();
		listView = (ListView) findViewById(R.id.listView);
		emptyTextView = (TextView) findViewById(R.id.textview_empty);
		View emptyView = findViewById(R.id.textview_empty);
		listView.setEmptyView(emptyView);
		// The query, adapter and receiver registration all wait for this delayed run, not for
		// onCreate itself.
		handler.postDelayed(loadRunnable, 200);
	}

	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {

		switch (item.getItemId()) {
			case R.id.navigation_back:
				finish();
				return true;
			case R.id.navigation_topbottom:
				// The ad is hidden while the popup is open; dismissListener shows it again when
				// the popup closes.
				View adView = findViewById(R.id.adView);
				if (adView != null) adView.setVisibility(View.GONE);
				popupMenu = new PopupMenu(context, findViewById(R.id.navigation_topbottom));
				popupMenu.inflate(R.menu.topbottom_menu);
				popupMenu.show();
				popupMenu.setOnDismissListener(dismissListener);
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.goto_top:
								AppUtils.logEvent(context, "Scroll to top");
								// Posting defers the scroll to the list's message queue, so it
								// runs after any pending layout pass.
								listView.post(new Runnable() {
									@Override
									public void run() {
										listView.smoothScrollToPosition(0);
									}
								});
								return true;
							case R.id.goto_bottom:
								AppUtils.logEvent(context, "Scroll to last");
								listView.post(new Runnable() {

									@Override
									public void run() {
										// Scroll back to the position saved when the screen was last closed
										listView.smoothScrollToPositionFromTop(PreferenceHelper.getInt(context, "PREF_BOOKMARK_POSITIONItalian", 0), 0);
									}
								});

								return true;
						}
						return false;
					}
				});
				return true;
			case R.id.navigation_setting:
				// Returns RESULT_OK with an empty intent, the same result onActivityResult passes
				// on when the phrase viewer finishes with OK.
				setResult(RESULT_OK, new Intent());
				finish();
				return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		if (listView != null) {
			// Saved before super.onDestroy while the list still reports its scroll position;
			// goto_bottom reads this key, defaulting to 0.
			int pos = listView.getFirstVisiblePosition();
			PreferenceHelper.putInt(context, "PREF_BOOKMARK_POSITIONItalian", pos);
		}
		super.onDestroy();
		// If the screen closes within the 200 ms delay, this keeps loadRunnable from querying and
		// registering on a destroyed activity.
		handler.removeCallbacks(loadRunnable);
		if (adapter != null) adapter.changeCursor(null);
		// LocalBroadcastManager drops every filter registered with this receiver, so both actions
		// stop here.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(reloadReceiver);
	}


	private Runnable loadRunnable = new Runnable() {

		public void run() {
			try {
				database = DatabaseManager.getInstance().getDatabase(context);
				String sql = "SELECT _id, it, " + displayLanguage + ", flag ,isremember,data FROM Italianphrases where flag = 1 ORDER by _id ASC ";
				Cursor cursor = database.rawQuery(sql, null);
				// The adapter gets the bookmark cursor, the chosen language column name, 0 and the
				// "Bookmark" tag; reloadCursor later only swaps cursors into this instance.
				adapter = new PhraseCursorAdapter(cursor, YourBookmarkActivity.this.context, displayLanguage, 0,"Bookmark");
				listView.setAdapter(adapter);

			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				listView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						AppUtils.hideKeyboard((Activity) context);
						// Returning false lets the list go on handling the touch for scrolling and
						// clicks after the keyboard is hidden.
						return false;
					}
				});
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
						try {
							// The adapter returns its cursor moved to row i, so _id is read for
							// the tapped phrase.
							Cursor cursor = (Cursor) adapterView.getItemAtPosition(i);
							int id = cursor.getInt(cursor.getColumnIndex("_id"));
							Intent intent = new Intent(context, ShowPhraseActivityViewpager.class);
							Bundle arg = new Bundle();
							arg.putInt("VERB_ID", id);
							arg.putInt("REQUEST_FROM", 1);
							arg.putInt("LISTPOSITION", i);
							intent.putExtras(arg);
							// Request code 100 is the one onActivityResult checks; REQUEST_FROM 1
							// and the list position go along with the phrase id.
							startActivityForResult(intent, 100);
						} catch (Exception e) {
						}
					}

				});


				// Registration happens here rather than in onCreate, so a broadcast sent before
				// this runs, such as the one from the first onResume, does not reach this
				// activity.
				LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(reloadReceiver, new IntentFilter("RELOAD_LIST_GROUP_BOOKMARK"));
				LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(reloadReceiver, new IntentFilter("RELOAD_LIST_GROUP"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the phrase viewer closes this screen and passes RESULT_OK on;
		// other results leave the list open.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.buttonBack:
				finish();
				break;
			case R.id.buttonlanguage:
				PopupMenu popupLanguage = new PopupMenu(context, v);
				popupLanguage.inflate(R.menu.language_menu);
				// The stored mode n checks menu item n+1: the default 2 checks item 3, and item 0
				// is never pre-checked.
				int index = PreferenceHelper.getInt(context, "pref_display_lang", 2);
				popupLanguage.getMenu().getItem(index + 1).setChecked(true);
				popupLanguage.getMenu().getItem(1).setTitle("Italian");
				// languages_list and language_name are parallel arrays. The index found in the first is
				// used in the second, so language_name must be at least as long as languages_list.
				String[] displayLanguageList = getResources().getStringArray(R.array.languages_list);
				int resultIndex = 0;
				// Linear search for the current display language code; resultIndex ends at its
				// position, or at length when there is no match.
				while (resultIndex < displayLanguageList.length) {
					if (displayLanguageList[resultIndex].equals(displayLanguage)) {
						break;
					}
					resultIndex = resultIndex + 1;
				}
				// Fall back to the last entry when the language is not in the list
				if (resultIndex == displayLanguageList.length) resultIndex = resultIndex - 1;
				String[] languageNameList = getResources().getStringArray(R.array.language_name);
				popupLanguage.getMenu().getItem(2).setTitle(languageNameList[resultIndex]);
				popupLanguage.getMenu().getItem(3).setTitle(getResources().getString(R.string.english));
				popupLanguage.show();
				popupLanguage.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						Intent intent;
						switch (item.getItemId()) {
							case R.id.Phrases_mode:
								// Flips the check mark, stores mode 0, 1 or 2 under
								// pref_display_lang, and broadcasts so the receiver re-queries and
								// rebinds the list.
								if (item.isChecked()) item.setChecked(false);
								else item.setChecked(true);
								PreferenceHelper.putInt(context, "pref_display_lang", 0);
								Toast.makeText(context, "Show English Phrases ", Toast.LENGTH_SHORT).show();
								intent = new Intent("RELOAD_LIST_GROUP_BOOKMARK");
								intent.putExtra("xxx", "XXX");
								LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
								return true;
							case R.id.Translate_mode:
								if (item.isChecked()) item.setChecked(false);
								else item.setChecked(true);
								PreferenceHelper.putInt(context, "pref_display_lang", 1);
								Toast.makeText(context, "Show Translate ", Toast.LENGTH_SHORT).show();
								intent = new Intent("RELOAD_LIST_GROUP_BOOKMARK");
								intent.putExtra("xxx", "XXX");
								LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
								return true;
							case R.id.Phrases_Transtale_mode:
								if (item.isChecked()) item.setChecked(false);
								else item.setChecked(true);
								PreferenceHelper.putInt(context, "pref_display_lang", 2);
								Toast.makeText(context, "Show both ", Toast.LENGTH_SHORT).show();
								intent = new Intent("RELOAD_LIST_GROUP_BOOKMARK");
								intent.putExtra("xxx", "XXX");
								LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
								return true;
						}
						return false;
					}
				});
				break;
			case R.id.buttonDelete:

				new AlertDialog.Builder(this).setTitle("Delete Recent Words").setMessage("Are you sure you want to delete ALL bookmark?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// After the rows are cleared the broadcast makes reloadCursor re-query, so
						// the list shows the table's new state.
						DatabaseManager.getInstance().deleteAllBookmarks();
						Intent intent = new Intent("RELOAD_LIST_GROUP_BOOKMARK");
						intent.putExtra("xxx", "XXX");
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Re-queries each time the screen comes back to the foreground, so bookmark changes made
		// elsewhere while it was paused show up.
		Intent intent = new Intent("RELOAD_LIST_GROUP_BOOKMARK");
		intent.putExtra("xxx", "XXX");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	PopupMenu.OnDismissListener dismissListener = new PopupMenu.OnDismissListener() {
		@Override
		public void onDismiss(PopupMenu menu) {
			AdView adView = findViewById(R.id.adView);
			// Undoes the hiding done when the popup opened, except for ad-free users, whose ad
			// stays hidden.
			if (adView != null && !AppUtils.isAdFree(context)) adView.setVisibility(View.VISIBLE);

		}
	};
}
