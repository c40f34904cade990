/*
 * Shows the squawks stored in the database as a card list, with active ones under one header and
 * inactive ones under another. Card taps, popup menu items and swipes are routed to edit, delete,
 * activate or deactivate them. Every change goes through DatabaseHelper and then buildSquawkList,
 * which clears and refills the single adapter and records where the two headers sit so that swipes
 * skip them. The list is also rebuilt on resume and whenever the SQUAWK_UPDATE_LIST broadcast
 * arrives while the activity is in front. On creation it shows a one-time notice and copies the
 * device's saved Wi-Fi network names into preferences.
 */
package com.dalbetia.squawk.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.cardsui.Card;
import com.afollestad.cardsui.CardAdapter;
import com.afollestad.cardsui.CardBase;
import com.afollestad.cardsui.CardHeader;
import com.afollestad.cardsui.CardListView;
import com.dalbetia.squawk.R;
import com.dalbetia.squawk.adapters.SquawkListAdapter;
import com.dalbetia.squawk.listeners.SwipeDismissListViewTouchListener;
import com.dalbetia.squawk.persistence.DatabaseHelper;
import com.dalbetia.squawk.persistence.Squawk;
import com.dalbetia.squawk.persistence.SquawkSubTask;
import com.dalbetia.squawk.utilities.ActivityUtilities;
import com.dalbetia.squawk.utilities.SquawkType;
import com.dalbetia.squawk.utilities.SquawkUtilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HomeActivity extends Activity {
	static final int REQUEST_GOOGLE_PLAY_SERVICES = 1;
	static final int REQUEST_ACCOUNT_PICKER = 2;

	/**
	 * Adapter position of the active header, reset to 0 on each rebuild; the swipe callback reads
	 * it so headers cannot be dismissed.
	 */
	private int activeHeaderPosition = 0;
	private CardListView listView;
	private CardAdapter listViewAdapter;
	/**
	 * Adapter position of the inactive header; it stays 0 when there are no inactive squawks,
	 * which is then either the active header's position or an empty list.
	 */
	private int inactiveHeaderPosition = 0;

	/**
	 * Registered only between onResume and onPause, so broadcasts received while the activity is
	 * paused do not rebuild the list.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (listView != null)
				buildSquawkList();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		ActivityUtilities.setupActionBar(this);
		// Creates the adapter and list view that buildSquawkList and the receiver rely on, so it
		// must run before onResume.
		setupView();
		showInfoIfFirstTime();
		updateKnownSSIDsIfPossible();
	}

	/**
	 * Updates list of known ssids if some were added
	 */
	private void updateKnownSSIDsIfPossible() {
		// Known SSIDs live in the default preferences, unlike the first-time flag, which uses the
		// app's own preference file.
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		Set<String> currentlyKnownSSIDs = settings.getStringSet(
				SquawkUtilities.SQUAWK_KNOWN_SSIDS, new HashSet<String>());
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi off nothing is read or written, so the stored set keeps its last value.
		if (wifiManager.isWifiEnabled()) {
			List<WifiConfiguration> knownNetworks = wifiManager
					.getConfiguredNetworks();
			if (knownNetworks != null && !knownNetworks.isEmpty()) {
				Set<String> wifiSSIDSet = new HashSet<String>(
						knownNetworks.size());
				for (WifiConfiguration wifiConfiguration : knownNetworks) {
					if (wifiConfiguration != null) {
						String wifiSSID = wifiConfiguration.SSID;
						// Names are sanitized before being added, so two entries that sanitize to
						// the same string count once in the size comparison below.
						if (wifiSSID != null)
							wifiSSIDSet.add(SquawkUtilities
									.sanitizeWifiSSID(wifiSSID));
					}
				}

				// The stored set is replaced, not merged, and only when the device now has more
				// names. For example, 2 stored and 3 configured overwrites the set with the 3,
				// while 3 stored and 3 different configured leaves the stored set unchanged.
				if (currentlyKnownSSIDs.size() < wifiSSIDSet.size())
					settings.edit()
							.putStringSet(SquawkUtilities.SQUAWK_KNOWN_SSIDS,
									wifiSSIDSet).commit();
			}
		}
	}

	/**
	 * Shows info message if first time and sets pref to be false
	 */
	private void showInfoIfFirstTime() {
		SharedPreferences pref = getSharedPreferences(
				SquawkUtilities.SQUAWK_SHARED_PREF, Context.MODE_PRIVATE);
		boolean firstTime = pref.getBoolean(
				SquawkUtilities.SQUAWK_FIRST_TIME, true);
		if (firstTime) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Примечание");
			builder.setMessage("Squawk в настоящее время не может заменить ваш список дел, " +
					"и предназначен для повышения производительности труда с краткосрочных задач и поручений. " +
					"Чтобы сохранить Squawk, разблокируйте эффективность, не создавайте Squawks который конфликтует " +
					"друг с другом." +
					"\n\nДля примера, вместо того чтобы создавать много задач, " +
					"что нужно сделать на работе сегодня, создайте один с помощью многих под-задач.");
			builder.setPositiveButton("Вперед!",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			builder.show();
			// The flag is cleared as soon as the dialog is shown, without waiting for the button,
			// so the notice appears only once however it is dismissed.
			pref.edit()
					.putBoolean(SquawkUtilities.SQUAWK_FIRST_TIME, false)
					.commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rebuilt on every resume so that changes saved in the create/edit screen show when the
		// user returns.
		if (listView != null)
			buildSquawkList();

		// Must stay paired with the unregister in onPause; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		registerReceiver(receiver, new IntentFilter(
				SquawkUtilities.SQUAWK_UPDATE_LIST));
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	/**
	 * Adds active and non-active squawks into the list
	 */
	private void buildSquawkList() {
		activeHeaderPosition = 0;
		inactiveHeaderPosition = 0;

		// Each call starts from an empty adapter, so the list mirrors the database and the header
		// positions are recomputed from scratch.
		listViewAdapter.clear();

		// Counts adapter positions as items are added. With 2 active and 3 inactive squawks, the
		// active header is at 0, its cards at 1–2, the inactive header at 3 and its cards at 4–6.
		int index = 0;
		DatabaseHelper dbInstance = DatabaseHelper
				.getInstance(getApplicationContext());
		ArrayList<Squawk> activeSquawkList = dbInstance.getAllActiveSquawks();
		ArrayList<Squawk> inActiveSquawkList = dbInstance
				.getAllInActiveSquawks();

		// An empty group gets no header at all, so its header position field keeps 0.
		if (activeSquawkList.size() != 0) {
			listViewAdapter.add(new CardHeader("Активные Squawk'и"));
			activeHeaderPosition = index;

			index++;

			for (Squawk squawk : activeSquawkList) {
				listViewAdapter.add(createSquawkCard(squawk));
				index++;
			}
		}

		if (inActiveSquawkList.size() != 0) {
			listViewAdapter.add(new CardHeader("Неативные Squawk'и"));
			inactiveHeaderPosition = index;

			index++;

			for (Squawk squawk : inActiveSquawkList) {
				listViewAdapter.add(createSquawkCard(squawk));
				index++;
			}
		}
	}

	/**
	 * Creates a card for the given squawk, with its description, sub task
	 * completion count, popup menu and type icon
	 * 
	 * @param squawk
	 *            squawk to show
	 * @return card for the list
	 */
	private Card createSquawkCard(Squawk squawk) {
		String title = squawk.getType();
		String content = squawk.getDescription();

		// Create content string to display description and sub task completion
		ArrayList<SquawkSubTask> subTasks = squawk.getSubTasksList();
		int completedSubTasks = 0;
		int totalSubTasks = subTasks.size();
		// Only squawks with sub-tasks get the count line. For example, 3 sub-tasks with 2
		// completed append "(с 2/3 …)" below the description.
		if (subTasks != null && !subTasks.isEmpty()) {
			for (SquawkSubTask subTask : subTasks)
				if (subTask.isCompleted())
					completedSubTasks++;

			// Add sub task count
			content += "\n(с " + completedSubTasks + "/" + totalSubTasks
					+ " выполненными под-задачами)";
		}

		Card newCard = new Card(title, content);
		// The squawk id is stored as the card tag; the menu, swipe and click handlers all read it
		// back as a string and parse it, so the tag must stay the id.
		newCard.setTag(squawk.getId());

		// Create squawk card menu listener and add menu based on state
		Card.CardMenuListener cardMenuListener = new Card.CardMenuListener() {
			public void onMenuItemClick(Object tag, MenuItem item) {

				String menuItem = item.getTitle().toString();
				// The listener receives the card itself as its tag, so the id is that card's own
				// tag.
				int squawkId = Integer.valueOf(((Card) tag).getTag().toString());
				// Items are matched by their displayed title, so the card menu titles must be
				// these exact English words; any other title does nothing.
				if (menuItem.equals("Edit")) {
					editSquawk(squawkId);
				} else if (menuItem.equals("Delete")) {
					deleteSquawk(squawkId);
				} else if (menuItem.equals("Deactivate")) {
					deactivateSquawk(squawkId);
				} else if (menuItem.equals("Activate")) {
					activateSquawk(squawkId);
				}
			}
		};

		if (squawk.isActive())
			newCard.setPopupMenu(R.menu.squawk_card_menu_active,
					cardMenuListener);
		else
			newCard.setPopupMenu(R.menu.squawk_card_menu_inactive,
					cardMenuListener);

		// Set the icon based on type
		if (squawk.getType().equals(SquawkType.TASK.name()))
			newCard.setThumbnail(getApplicationContext(), R.drawable.task);
		else
			newCard.setThumbnail(getApplicationContext(), R.drawable.bell);

		return newCard;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemResult = true;
		switch (item.getItemId()) {
		case R.id.action_create:
			createSquawk();
			break;
		case R.id.action_settings:
			openSettings();
			break;
		default:
			// Items not handled here fall through to the framework's result.
			itemResult = super.onOptionsItemSelected(item);
			break;
		}

		return itemResult;
	}

	/**
	 * Opens settings activity
	 */
	private void openSettings() {
		Intent settingsActivityIntent = new Intent(this, SettingsActivity.class);
		startActivity(settingsActivityIntent);
	}

	/**
	 * Opens create squawk activity
	 */
	public void createSquawk() {
		// -1 marks creation, so createOrEditSquawk adds no edit extra.
		createOrEditSquawk(-1);
	}

	/**
	 * Opens edit squawk activity
	 * 
	 * @param id
	 *            id of squawk to edit
	 */
	public void editSquawk(int id) {
		createOrEditSquawk(id);
	}

	/**
	 * Delete a squawk
	 * 
	 * @param squawkId
	 *            id of squawk to be deleted
	 */
	public void deleteSquawk(int squawkId) {
		DatabaseHelper dbInstance = DatabaseHelper
				.getInstance(getApplicationContext());
		dbInstance.deleteSquawkById(squawkId);
		// Rebuilds right after the database change so the card disappears and header positions are
		// recomputed.
		buildSquawkList();
		Toast.makeText(getApplicationContext(), "Squawk удален!",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Start create/edit activity
	 * 
	 * @param id
	 *            id to edit, or -1 to create a new squawk
	 */
	private void createOrEditSquawk(int id) {
		Intent openCreateSquawkActivity = new Intent(this,
				CreateEditSquawkActivity.class);
		// With the SQUAWK_EDIT_MODE extra, the create/edit activity receives the id of the squawk
		// to edit; without it, no id is passed.
		if (id != -1)
			openCreateSquawkActivity.putExtra(
					SquawkUtilities.SQUAWK_EDIT_MODE, id);
		startActivity(openCreateSquawkActivity);
	}

	/**
	 * Deactivate a squawk
	 * 
	 * @param squawkId
	 *            id of squawk to be deactivated
	 */
	public void deactivateSquawk(int squawkId) {
		DatabaseHelper dbInstance = DatabaseHelper
				.getInstance(getApplicationContext());
		dbInstance.deactivateSquawkById(squawkId);
		// Rebuilding moves the card from the active group to the inactive one.
		buildSquawkList();
		Toast.makeText(getApplicationContext(), "Squawk деактивирован!",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Activate a squawk
	 * 
	 * @param squawkId
	 *            id of squawk to be activated
	 */
	public void activateSquawk(int squawkId) {
		DatabaseHelper dbInstance = DatabaseHelper
				.getInstance(getApplicationContext());
		dbInstance.activateSquawkById(squawkId);
		buildSquawkList();
		Toast.makeText(getApplicationContext(), "Squawk активирован!",
				Toast.LENGTH_LONG).show();
	}

	private void setupView() {
		// set empty title font
		TextView emptyStateTextView = (TextView) findViewById(R.id.empty_title);
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"Roboto-LightItalic.ttf");
		emptyStateTextView.setTypeface(typeFace);

		// Handle on click of empty state image
		ImageView emptyStateImageView = (ImageView) findViewById(R.id.empty_image);
		emptyStateImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View imageView) {
				createSquawk();
			}
		});

		// Set up the card list adapter and list view
		listViewAdapter = new SquawkListAdapter(this, R.layout.squawk_card);
		listViewAdapter.setAccentColorRes(R.color.holo_light_red);
		listViewAdapter.setCardsClickable(true);
		listView = (CardListView) findViewById(R.id.squawk_list);
		// The empty view is shown when the adapter has no items, which happens only when both
		// groups are empty.
		listView.setEmptyView(findViewById(android.R.id.empty));

		// create swipe listener
		SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
				listView, new SwipeDismissListViewTouchListener.DismissCallbacks() {
					// Header rows cannot be swiped; the positions come from the last
					// buildSquawkList.
					public boolean canDismiss(int position) {
						return position != getActiveHeaderPosition()
								&& position != getInactiveHeaderPosition();
					}

					public void onDismiss(ListView listView,
							int[] reverseSortedPositions) {

						// Each dismissed position is resolved to a squawk through its card tag,
						// then the saved swipe preference for that squawk's state chooses the
						// action; every action rebuilds the list.
						for (int position : reverseSortedPositions) {
							Card cardToDismiss = (Card) listViewAdapter
									.getItem(position);
							int squawkId = Integer.parseInt(cardToDismiss
									.getTag().toString());
							DatabaseHelper dbInstance = DatabaseHelper
									.getInstance(getApplicationContext());
							Squawk squawkAtPosition = dbInstance
									.getSquawkById(squawkId);

							SharedPreferences settings = PreferenceManager
									.getDefaultSharedPreferences(getApplicationContext());
							String activeSquawkSwipeAction = settings
									.getString(
											SquawkUtilities.SQUAWK_PREF_ACTIVE_SWIPE,
											"Deactivate");
							String inactiveSquawkSwipeAction = settings
									.getString(
											SquawkUtilities.SQUAWK_PREF_INACTIVE_SWIPE,
											"Delete");

							// For an active squawk, "Deactivate" (the default) deactivates it and
							// any other value deletes it. For an inactive squawk, "Activate"
							// activates it and anything else, including the default "Delete",
							// deletes it.
							if (squawkAtPosition.isActive()) {
								if (activeSquawkSwipeAction
										.equals("Deactivate"))
									deactivateSquawk(squawkAtPosition.getId());
								else
									deleteSquawk(squawkAtPosition.getId());
							} else {
								if (inactiveSquawkSwipeAction.equals("Activate"))
									activateSquawk(squawkAtPosition.getId());
								else
									deleteSquawk(squawkAtPosition.getId());
							}
						}
					}
				});

		// Add the swipe listener
		listView.setOnTouchListener(touchListener);
		listView.setOnScrollListener(touchListener.makeScrollListener());

		// Add on click listener for list view and pass context
		listView.setOnCardClickListener(new CardListView.CardClickListener() {
			public void onCardClick(int index, CardBase card, View view) {
				// A card tap opens the editor for the squawk whose id is the card's tag.
				editSquawk(Integer.parseInt(card.getTag().toString()));
			}
		});

		// Add list view adapter to the list view
		listView.setAdapter(listViewAdapter);
	}

	private int getActiveHeaderPosition() {
		return activeHeaderPosition;
	}

	private int getInactiveHeaderPosition() {
		return inactiveHeaderPosition;
	}
}
