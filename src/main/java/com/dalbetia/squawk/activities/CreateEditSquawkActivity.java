/*
 * Drives the screen for creating a new squawk or editing a stored one, reading its fields from
 * views and writing a Squawk through DatabaseHelper. onCreate binds views and listeners first;
 * processIntent then either fills the description from shared text or, given an id, switches to
 * edit mode, and loadSquawk fills the fields from the database. Paired radio buttons keep each
 * other opposite and keep selectedDelayType in sync, while SubTaskTextWatcher adds and removes
 * sub-task rows so a blank row trails the list. On save, isSquawkValid gates saveSquawk, which
 * either creates the squawk or, in edit mode, flags per-row creates, updates and deletes through
 * updateCurrentSubTasks. Date and time pickers report back through the PickerResponse callbacks,
 * which rewrite the text fields that are later parsed into millisecond bounds.
 */
package com.dalbetia.squawk.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dalbetia.squawk.R;
import com.dalbetia.squawk.fragments.DatePickerFragment;
import com.dalbetia.squawk.fragments.TimePickerFragment;
import com.dalbetia.squawk.persistence.DatabaseHelper;
import com.dalbetia.squawk.persistence.Squawk;
import com.dalbetia.squawk.persistence.SquawkSubTask;
import com.dalbetia.squawk.utilities.ActivityUtilities;
import com.dalbetia.squawk.utilities.DateTimeRangePoint;
import com.dalbetia.squawk.utilities.SquawkDelayType;
import com.dalbetia.squawk.utilities.SquawkType;
import com.dalbetia.squawk.utilities.SquawkUtilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SimpleDateFormat is built without a locale throughout, hence the lint suppression; every date
 * and time field shares the patterns d/M/yyyy and H:mm, so a change to one pattern must be made in
 * all the places that parse or format it.
 */
@SuppressLint("SimpleDateFormat")
public class CreateEditSquawkActivity extends Activity implements PickerResponse {
	
	/**
	 * Starts as UNLOCK and is rewritten only by the two delay radio listeners, so it mirrors
	 * whichever delay button is checked; saveSquawk and isSquawkValid read it instead of the
	 * buttons.
	 */
	SquawkDelayType selectedDelayType = SquawkDelayType.UNLOCK;
	/**
	 * Sub-tasks as loaded from the database in edit mode; it stays null in new mode, so only the
	 * edit path may touch it, and updateCurrentSubTasks mutates its entries and appends new ones.
	 */
	ArrayList<SquawkSubTask> squawkSubTasks;
	/**
	 * Raised while loadSquawk writes into the first row so the text watchers neither add nor
	 * remove rows in response.
	 */
	boolean programmaticallySettingText = false;
	/**
	 * The value -1 means new mode; any other value is the stored id being edited and is checked to
	 * choose between create and update.
	 */
	int squawkId = -1;

	TextView descriptionHeaderTextView;
	EditText descriptionEditText;
	TextView delayTypeTextView;
	RadioButton taskRadioButton;
	RadioButton reminderRadioButton;
	RadioButton timeDelayRadioButton;
	RadioButton unlockDelayRadioButton;
	CheckBox wifiEnabledCheckBox;
	Spinner wifiSpinner;
	TextView allSubTasksHeader;
	LinearLayout allSubTaskContainer;
	/**
	 * Holds the rows in display order; the removal code relies on index i here matching child i of
	 * allSubTaskContainer, so both must be changed together.
	 */
	ArrayList<View> subTaskViews = new ArrayList<View>();
	EditText startDate;
    EditText endDate;
    EditText startTime;
    EditText endTime;
	CheckBox startCheckBox;
	CheckBox endCheckBox;
	/**
	 * Backs the WiFi spinner adapter, so a spinner position indexes this list directly; the two
	 * fixed entries occupy positions 0 and 1 before any network names.
	 */
	List<String> wifiSSIDs = new ArrayList<String>();
	
	/** Called when the activity is first created. */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be bound and their listeners attached before processIntent runs, because
		// loadSquawk checks radio buttons and looks up spinner adapters that only exist after this
		// setup.
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_create);
		ActivityUtilities.setupActionBar(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);	
		gatherAndSetupViewReferences();
		Intent activityIntent = getIntent();
		// With no extras the activity opens blank in new mode.
		if(activityIntent != null && activityIntent.getExtras() != null) {
			processIntent(activityIntent);
		}
	}
    
    /**
     * Shared text takes precedence: when EXTRA_TEXT is present the id extra is never read, so
     * shared content always opens in new mode.
     */
    private void processIntent(Intent activityIntent) {
		String intentTextData = activityIntent.getStringExtra(Intent.EXTRA_TEXT);
		
		if (intentTextData != null) {
			// Use shared text as the description.
			descriptionEditText.setText(intentTextData);
		} else {			
			squawkId = activityIntent.getIntExtra(SquawkUtilities.SQUAWK_EDIT_MODE, -1);
			if (squawkId != -1) {
				// Squawk ID was provided, so set edit mode.
				setTitle("Редактировать Squawk");
				// Edit mode enables the first row's completion checkbox, matching what
				// createNewSubTask does for later rows.
				LinearLayout firstSubTaskLayout = (LinearLayout) findViewById(R.id.sub_tasks_1_container);
				CheckBox firstSubTaskCheckBox = (CheckBox) firstSubTaskLayout.findViewById(R.id.checkbox);
				firstSubTaskCheckBox.setEnabled(true);
				loadSquawk();
			}
		}
    }
    
    private void gatherAndSetupViewReferences() {
    	descriptionHeaderTextView = (TextView) findViewById(R.id.description_header);
		descriptionEditText = (EditText) findViewById(R.id.description);
		delayTypeTextView = (TextView) findViewById(R.id.delay_header);
		taskRadioButton = (RadioButton) findViewById(R.id.task);
		reminderRadioButton = (RadioButton) findViewById(R.id.reminder);
		timeDelayRadioButton = (RadioButton) findViewById(R.id.time_delay);
		unlockDelayRadioButton = (RadioButton) findViewById(R.id.unlock_delay);
		wifiEnabledCheckBox = (CheckBox) findViewById(R.id.wifi_enabled);
		wifiSpinner = (Spinner) findViewById(R.id.wifi_list);
		allSubTasksHeader = (TextView) findViewById(R.id.sub_tasks_header);
		allSubTaskContainer = (LinearLayout) findViewById(R.id.sub_tasks);
		startDate = (EditText) findViewById(R.id.start_date);
	    endDate = (EditText) findViewById(R.id.end_date);
	    startTime = (EditText) findViewById(R.id.start_time);
	    endTime = (EditText) findViewById(R.id.end_time);
		startCheckBox = (CheckBox) findViewById(R.id.from);
	    endCheckBox = (CheckBox) findViewById(R.id.till);
		
    	// Dates, times and the WiFi list are filled before the listeners are registered, so those
    	// initial values trigger none of them.
    	setupDateAndTimes();
    	setupWifiSpinner();
    	// The four radio listeners below emulate two radio groups: checking one button unchecks
    	// its partner and vice versa; a nested setChecked that leaves the state unchanged fires no
    	// further callback, so the pair settles after one round.
    	taskRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Task mode shows the sub-task section and relabels the headers; reminder mode
				// hides the section, but its rows remain in subTaskViews.
				if (isChecked) {
					delayTypeTextView.setText("Повтор задержки");
					descriptionHeaderTextView.setText("Task");
					allSubTaskContainer.setVisibility(View.VISIBLE);
					allSubTasksHeader.setVisibility(View.VISIBLE);
					reminderRadioButton.setChecked(false);
				} else {
					delayTypeTextView.setText("Repeat Frequency");
					descriptionHeaderTextView.setText("Reminder");
					allSubTaskContainer.setVisibility(View.GONE);
					allSubTasksHeader.setVisibility(View.GONE);
					reminderRadioButton.setChecked(true);
				}
			}
		});
    	reminderRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					taskRadioButton.setChecked(false);
				} else {
					taskRadioButton.setChecked(true);
				}
			}
		});
    	timeDelayRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Keeping selectedDelayType in step here means it flips even when loadSquawk
				// checks a button programmatically.
				if (isChecked) {
					selectedDelayType = SquawkDelayType.TIME;
					unlockDelayRadioButton.setChecked(false);
				} else {
					selectedDelayType = SquawkDelayType.UNLOCK;
					unlockDelayRadioButton.setChecked(true);
				}
			}
		});
    	unlockDelayRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					selectedDelayType = SquawkDelayType.UNLOCK;
					timeDelayRadioButton.setChecked(false);
				} else {
					selectedDelayType = SquawkDelayType.TIME;
					timeDelayRadioButton.setChecked(true);
				}
			}
		});
    	
    	// Set up initial dynamic subtask.
		EditText firstSubTaskEditText = (EditText) findViewById(R.id.sub_task);
		// The layout's built-in row is registered as index 0 of subTaskViews, so its watcher can
		// find itself and start adding rows on the first keystroke.
		LinearLayout firstSubTaskContainer = (LinearLayout) findViewById(R.id.sub_tasks_1_container);
		subTaskViews.add(firstSubTaskContainer);
		firstSubTaskEditText.addTextChangedListener(new SubTaskTextWatcher(firstSubTaskContainer));
    }
    
    private void setupDateAndTimes() {
    	// Both start and end fields open at the current moment; they only affect the saved squawk
    	// once their checkboxes are ticked.
    	Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("d/M/yyyy");
        startDate.setText(dateFormatter.format(cal.getTime()));
        endDate.setText(dateFormatter.format(cal.getTime()));
        
        SimpleDateFormat timeFormatter = new SimpleDateFormat("H:mm");
        startTime.setText(timeFormatter.format(cal.getTime()));
        endTime.setText(timeFormatter.format(cal.getTime()));
    }
    
    private void setupWifiSpinner() {
    	WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    	// These two fixed entries always come first, so network names start at position 2.
    	wifiSSIDs.add("Любое WiFi Подключение");
    	wifiSSIDs.add("Нет WiFi Подключения");
    	
    	if(wifiManager != null) {
    		// With WiFi off, getConfiguredNetworks is not used; the list falls back to names
    		// stored in default preferences under SQUAWK_KNOWN_SSIDS, or nothing if none were
    		// stored.
    		if(!wifiManager.isWifiEnabled()) {
    			// WiFi is off, so get stored list from application preferences
    			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
    			Set<String> currentlyKnownSSIDs = settings.getStringSet(SquawkUtilities.SQUAWK_KNOWN_SSIDS, new HashSet<String>());
    			for(String wifiSSID : currentlyKnownSSIDs) {
    				wifiSSIDs.add(wifiSSID);
    			}
    		} else {    			
    			// WiFi is on, so get list from wifi connections.
	    	    List<WifiConfiguration> wifiConfigs = wifiManager.getConfiguredNetworks();
	    	    // Null configurations and null SSIDs are skipped; each name passes through
	    	    // sanitizeWifiSSID before it is listed, so stored squawk WiFi values are compared
	    	    // against the sanitized form.
	    	    if(wifiConfigs != null) {
		    	    for (WifiConfiguration wifiConfig : wifiConfigs) {
		    	    	if(wifiConfig != null) {
			    	        String wifiSSID = wifiConfig.SSID;
		    	    		if(wifiSSID != null) {
				    	        wifiSSID = SquawkUtilities.sanitizeWifiSSID(wifiSSID);
				    	        wifiSSIDs.add(wifiSSID);
		    	    		}
		    	    	}
		    	    }
	    	    }
    		}
    	}
    	// The adapter wraps wifiSSIDs itself, which lets saveSquawk map a selected position back
    	// to its string.
    	ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
	        (this, android.R.layout.simple_spinner_item, wifiSSIDs);
	    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        
	    wifiSpinner.setAdapter(spinnerArrayAdapter);
    }
    
    /**
     * Appends a row to both the container and subTaskViews at the same index; the text is set
     * before the watcher is attached, so filling a loaded description does not trigger
     * onTextChanged and spawn a further row.
     */
    public void createNewSubTask(String subTask, Boolean subTaskIsCompleted) {
	    View newSubTaskView = getLayoutInflater().inflate(R.layout.sub_task_create, null);
	    allSubTaskContainer.addView(newSubTaskView);
	    subTaskViews.add(newSubTaskView);
	    EditText subTaskViewEditText = (EditText) newSubTaskView.findViewById(R.id.sub_task);
	    CheckBox subTaskViewCheckBox = (CheckBox) newSubTaskView.findViewById(R.id.checkbox);
	    subTaskViewEditText.setText(subTask);
	    subTaskViewCheckBox.setChecked(subTaskIsCompleted);
	    subTaskViewEditText.addTextChangedListener(new SubTaskTextWatcher(newSubTaskView));
	    // In new mode the checkbox keeps whatever enabled state the inflated layout gives it.
	    if(squawkId != -1) {
	    	// Squawk is in edit mode, so allow dynamic editing of checkbox state.
	    	subTaskViewCheckBox.setEnabled(true);
	    }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create, menu);
        return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success;
		switch (item.getItemId()) {
			// Up navigation leaves without saving; only action_save writes anything.
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				success = true;
				break;
			case R.id.action_save:
				saveSquawk();
				success = true;
				break;
			default:
				success = super.onOptionsItemSelected(item);
				break;
		}
		return success;
	}
    
    /**
     * Nothing is written unless isSquawkValid passes; that check also guarantees the time-delay
     * field is non-empty before Integer.valueOf parses it below.
     */
    private void saveSquawk() {
    	if(isSquawkValid()) {
    		String squawkType;
    		if(taskRadioButton.isChecked()) {
    			squawkType = SquawkType.TASK.name();
    		} else {
    			squawkType = SquawkType.REMINDER.name();
    		}
    		String squawkDescription = descriptionEditText.getText().toString();
    		String squawkDelayType = selectedDelayType.name();
    		View delayView;
    		if(selectedDelayType == SquawkDelayType.UNLOCK) {
    			delayView = findViewById(R.id.unlocks);
    		} else {
    			delayView = findViewById(R.id.time);
    		}
    		// An unlock delay comes from the selected spinner entry's text, a time delay from the
    		// typed field; for example, typing 15 with the time delay selected stores 15.
    		int squawkDelay = (selectedDelayType == SquawkDelayType.UNLOCK) ? 
    				Integer.valueOf(((Spinner) delayView).getSelectedItem().toString()) :
    				Integer.valueOf(((EditText) delayView).getText().toString());
    		// A null WiFi value is saved when the checkbox is off, meaning no WiFi condition.
    		String squawkWifi = null;
    		if(wifiEnabledCheckBox.isChecked()) {
    			squawkWifi = wifiSSIDs.get(wifiSpinner.getSelectedItemPosition());
    		}
    		// 0 and Long.MAX_VALUE act as open bounds when a checkbox is unticked; loadSquawk
    		// treats exactly these values as "not set".
    		long squawkStartDateTime = 0;
    		if(startCheckBox.isChecked()) {
    			squawkStartDateTime = getStartDateTime().getTimeInMillis();
    		}
    		long squawkEndDateTime = Long.MAX_VALUE;
    		if(endCheckBox.isChecked()) {
    			squawkEndDateTime = getEndDateTime().getTimeInMillis();
    		}
    		
    		Squawk squawk = new Squawk();
    		squawk.setGeneralFields(squawkDescription, squawkType);
    		squawk.setDateTimeRangeFields(squawkStartDateTime, squawkEndDateTime);
    		squawk.setDelayFields(squawkDelayType, squawkDelay);
    		squawk.setConnectivityFields(squawkWifi, null);

    		// Reminders are saved with no sub-task list, even though hidden rows may still hold
    		// text.
    		if(squawkType.equals(SquawkType.TASK.name())) {
    			if(squawkId == -1) {
    				// Creating Squawk in new mode, so retrieve sub tasks from UI.
    				ArrayList<SquawkSubTask> newSquawkSubTasks = getSubTasks(true);
    				squawk.setSubTasksList(newSquawkSubTasks);
    			} else {
    				// The subtasks were loaded from DB, so figure out where edits were made.
    				updateCurrentSubTasks();
    				squawk.setSubTasksList(squawkSubTasks);
    			}
    		}
    		
    		boolean successfullySavedSquawk;
    		DatabaseHelper dbInstance = DatabaseHelper.getInstance(getApplicationContext());
	    	if(squawkId == -1) {
	    		// Creating Squawk in new mode.
	    		successfullySavedSquawk = dbInstance.createSquawk(squawk);
	    	} else {
	    		// Updating Squawk in edit mode.
	    		squawk.setId(squawkId);
	    		successfullySavedSquawk = dbInstance.updateSquawk(squawk);
	    	}
	    	
	    	// The toast is raised after finish(); it uses this activity as its context.
	    	if(successfullySavedSquawk) {
	    		this.finish();
	    		showSavingSquawkSuccessfulMessage();
	    	} else {
	    		showSavingSquawkErrorMessage();
	    	}
    	}
    }
    
    /**
     * Checks run in order and stop at the first failure, each showing its own toast: blank
     * description, empty time delay when TIME is selected, then a start after the end when both
     * bounds are ticked.
     */
    private boolean isSquawkValid() {
    	boolean isValid;
    	
		if(descriptionEditText.getText().toString().trim().equals("")) {
			Toast.makeText(this, "Пожалуйста введите описание для Squawk!", Toast.LENGTH_SHORT).show();
			isValid = false;
		} else if (selectedDelayType == SquawkDelayType.TIME && 
				((EditText) findViewById(R.id.time)).getText().toString().equals("")) {
			Toast.makeText(this, "Пожалуйста введите диапозон времени в минутах для Squawk!", Toast.LENGTH_SHORT).show();
			isValid = false;
		} else if (startCheckBox.isChecked() && endCheckBox.isChecked() &&
				getStartDateTime().getTimeInMillis() > getEndDateTime().getTimeInMillis() ) {
			Toast.makeText(this, "Пожалуйста введите правильную дату и время!", Toast.LENGTH_SHORT).show();
			isValid = false;
		} else {
			isValid = true;
		}
		return isValid;
    }
    
    private void showSavingSquawkErrorMessage() {
    	Toast.makeText(this, "Была ошибка при сохранении Squawk!", Toast.LENGTH_SHORT).show();
    }
    
    private void showSavingSquawkSuccessfulMessage() {
    	Toast.makeText(this, "Squawk сохранен!", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Runs only in edit mode, after views are bound; checking the radio buttons here fires their
     * listeners, which also set the header texts, section visibility and selectedDelayType.
     */
    private void loadSquawk(){
    	DatabaseHelper dbInstance = DatabaseHelper.getInstance(getApplicationContext());
    	Squawk squawk = dbInstance.getSquawkById(squawkId);
    	
    	String squawkDescription = squawk.getDescription();
		String squawkType = squawk.getType();
		String squawkDelayType = squawk.getDelayType();
		Integer squawkDelay = squawk.getDelay();
		String squawkWifi = squawk.getWifi();
		squawkSubTasks = squawk.getSubTasksList();
		long squawkStartDateTime = squawk.getStart();
		long squawkEndDateTime = squawk.getEnd();
    	
    	descriptionEditText.setText(squawkDescription);
    	if(squawkType.equals(SquawkType.TASK.name())) {
    		taskRadioButton.setChecked(true);
    	} else {
    		reminderRadioButton.setChecked(true);
    	}
		if(squawkDelayType.equals(SquawkDelayType.UNLOCK.name())) {
			unlockDelayRadioButton.setChecked(true);
		} else {
			timeDelayRadioButton.setChecked(true);
		}
		View delayView;
		// Only the control for the stored delay type is filled; the other keeps its default.
		if(squawkDelayType.equals(SquawkDelayType.UNLOCK.name())) {
			delayView = findViewById(R.id.unlocks);
		} else {
			delayView = findViewById(R.id.time);
		}
		if(squawkDelayType.equals(SquawkDelayType.UNLOCK.name())) {
			Spinner unlockDelaySpinner = (Spinner) delayView;
			@SuppressWarnings("unchecked")
			ArrayAdapter<String> unlockDelaySpinnerAdapter = (ArrayAdapter<String>) unlockDelaySpinner.getAdapter();
			// The stored delay is turned back into the spinner's text form, so it must match one
			// of the spinner's entries to be found.
			int position = unlockDelaySpinnerAdapter.getPosition(String.valueOf(squawkDelay));
			unlockDelaySpinner.setSelection(position);
		} else {
			EditText timeDelayEditText = (EditText) delayView;
			timeDelayEditText.setText(String.valueOf(squawkDelay));
		}
		if(squawkWifi != null) {
			wifiEnabledCheckBox.setChecked(true);
			
			// Select the correct WiFi network in the WiFi Spinner.
			Spinner wifiSpinner = (Spinner) findViewById(R.id.wifi_list);
			@SuppressWarnings("unchecked")
			ArrayAdapter<String> wifiSpinnerAdapter = (ArrayAdapter<String>) wifiSpinner.getAdapter();
			// getPosition searches for the stored string among the spinner entries, so the stored
			// name must appear exactly as it is listed.
			int positionOfWifi = wifiSpinnerAdapter.getPosition(squawkWifi);
			wifiSpinner.setSelection(positionOfWifi);
		}
		if(squawkSubTasks != null && !squawkSubTasks.isEmpty()) {
			boolean first = true;
			for(SquawkSubTask subTask : squawkSubTasks) {
				String subTaskDescription = subTask.getDescription();
				Boolean subTaskIsCompleted = subTask.isCompleted();
				// The first loaded sub-task goes into the layout's existing row with the watcher
				// guard raised; each later one gets a fresh row through createNewSubTask.
				if(first) {
					// Update the first sub task view.
					EditText firstSubTaskEditText = (EditText) findViewById(R.id.sub_task);
					CheckBox firstSubTaskCheckBox = (CheckBox) findViewById(R.id.checkbox);
					programmaticallySettingText = true;
					firstSubTaskEditText.setText(subTaskDescription);
					firstSubTaskCheckBox.setChecked(subTaskIsCompleted);
					if(squawkId != -1) {
						// Squawk is in edit mode, so allow dynamic editing of checkbox state.
						firstSubTaskCheckBox.setEnabled(true);
					}
					programmaticallySettingText = false;
					first = false;
				} else {
					createNewSubTask(subTaskDescription, subTaskIsCompleted);
				}
			}
			
			// A blank row is added after the loaded rows, so the user can type a new sub-task and
			// the watchers find the trailing blank row they expect.
			if(squawkSubTasks.size() >= 1) {
				// Add an empty extra sub task node.
				createNewSubTask("", false);
			}
		}
	
		// Sentinel values from saveSquawk mean that bound was unset, leaving its checkbox unticked
		// and its fields at the current time.
		if(squawkStartDateTime != 0) {
			startCheckBox.setChecked(true);
			setFormattedDateFromMilliseconds(squawkStartDateTime, DateTimeRangePoint.START);
			setFormattedTimeFromMilliseconds(squawkStartDateTime, DateTimeRangePoint.START);
		}
		
		if(squawkEndDateTime != Long.MAX_VALUE) {
			endCheckBox.setChecked(true);
			setFormattedDateFromMilliseconds(squawkEndDateTime, DateTimeRangePoint.END);
			setFormattedTimeFromMilliseconds(squawkEndDateTime, DateTimeRangePoint.END);
		}
    }
    
    /**
     * Reads every row in subTaskViews order into new SquawkSubTask objects, tagging them with
     * squawkId in edit mode; passing false keeps blank rows so indices line up with the loaded
     * list.
     */
    private ArrayList<SquawkSubTask> getSubTasks(boolean ignoreEmptySubTask) {
    	ArrayList<SquawkSubTask> subTasks = new ArrayList<SquawkSubTask>();
    	for(View subTaskView : subTaskViews) {
    		String subTaskDescription = ((EditText) subTaskView.findViewById(R.id.sub_task)).getText().toString();
			Boolean subTaskDone = ((CheckBox) subTaskView.findViewById(R.id.checkbox)).isChecked();
			SquawkSubTask subTask = new SquawkSubTask();
			subTask.setDescription(subTaskDescription);
			subTask.setCompleted(subTaskDone);
			if(squawkId != -1) {
				subTask.setSquawkId(squawkId);
			}
			// In new mode (ignoreEmptySubTask true) blank rows are skipped, so rows "a", "", "b"
			// yield "a" and "b".
			if(ignoreEmptySubTask && subTaskDescription.trim().equals("")) {
				continue;
			}
			
			subTasks.add(subTask);
    	}
    	return subTasks;
    }
    
    /**
     * Pairs loaded and on-screen sub-tasks by index. Example: loaded a, b, c and rows a, blank,
     * c2, d, blank give: a untouched, b marked to delete, c marked to update with description c2,
     * d appended and marked to create, and the trailing blank skipped.
     */
    private void updateCurrentSubTasks() {
    	ArrayList<SquawkSubTask> updatedSquawkSubTasks = getSubTasks(false);
    	int indexInUpdatedSubTaskList = 0;
    	int indexInCurrentSubTaskList = 0;
    	
    	while(indexInCurrentSubTaskList < squawkSubTasks.size()) {
    		// For first "k" indexes in list, compare each value.
    		SquawkSubTask currentSubTask = squawkSubTasks.get(indexInCurrentSubTaskList);
    		// A loaded entry with no row at its index, because rows were removed, is marked for
    		// deletion in the else branch.
    		if(indexInCurrentSubTaskList < updatedSquawkSubTasks.size()) {
    			SquawkSubTask updatedSubTask = updatedSquawkSubTasks.get(indexInCurrentSubTaskList);
    			String currentSubTaskDescription = currentSubTask.getDescription();
    			String updatedSubTaskDescription = updatedSubTask.getDescription();
    			
    			boolean toDelete = false;
    			// Only a changed description counts; a row blanked out becomes a delete rather
    			// than an update to an empty string.
    			if(!currentSubTaskDescription.equals(updatedSubTaskDescription)) {
    				if(updatedSubTaskDescription.trim().equals("")) {
    					// Set SubTask to delete.
    					currentSubTask.setToDelete(true);
    					toDelete = true;
    				} else {
    					// Update subtask description.
    					currentSubTask.setToUpdate(true);
    					currentSubTask.setDescription(updatedSubTaskDescription);
    				}
    			}
    			
    			// A completion change is ignored for a row already marked for deletion.
    			if(currentSubTask.isCompleted() != updatedSubTask.isCompleted() && !toDelete) {
    				// Update subtask completion status.
    				currentSubTask.setToUpdate(true);
    				currentSubTask.setCompleted(updatedSubTask.isCompleted());
    			}
    		} else {
    			// Set SubTask to delete.
    			currentSubTask.setToDelete(true);
    		}
    		indexInCurrentSubTaskList++;
			// Both indices advance together, so the second loop starts at the original loaded size
			// and only sees rows beyond the loaded ones.
			indexInUpdatedSubTaskList++;
    	}
    	
    	// Rows past the loaded ones are new sub-tasks; blanks, such as the trailing empty row, are
    	// not created.
    	while(indexInUpdatedSubTaskList < updatedSquawkSubTasks.size()) {
    		// For remaining indexes in updated list, create new subtask if it has non-empty description.
    		SquawkSubTask updatedSubTask = updatedSquawkSubTasks.get(indexInUpdatedSubTaskList);
    		if(!updatedSubTask.getDescription().trim().equals("")) {
    			updatedSubTask.setToCreate(true);
    			squawkSubTasks.add(updatedSubTask);
    		}
    		indexInUpdatedSubTaskList++;
    	}
    }
    
	public void showStartDatePickerDialog(View v) {
		showDatePickerDialog(v, DateTimeRangePoint.START);
    }
    
    public void showEndDatePickerDialog(View v) {
        showDatePickerDialog(v, DateTimeRangePoint.END);
    }
    
    /**
     * Seeds the picker from the field's current text; if that text does not parse, the picker
     * starts at today's date, as Calendar.getInstance left it.
     */
    public void showDatePickerDialog(View v, DateTimeRangePoint type) {
        DatePickerFragment newFragment = new DatePickerFragment();
        // The fragment reports the chosen date back to this activity through onDateSet, carrying
        // the type so the right field is updated.
        newFragment.delegate = this;
        
        String date = String.valueOf(type == DateTimeRangePoint.START ? startDate.getText() : endDate.getText());
		Calendar selectedDate = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("d/M/yyyy");
		
		try {
			selectedDate.setTime(formatter.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		newFragment.setInitialDate(selectedDate, type);
        // The tag includes START or END so the two date dialogs get distinct fragment tags.
        newFragment.show(getFragmentManager(), "datePicker" + type.name());
    }
    
    public void showStartTimePickerDialog(View v) {
		showTimePickerDialog(v, DateTimeRangePoint.START);
    }
    
    public void showEndTimePickerDialog(View v) {
        showTimePickerDialog(v, DateTimeRangePoint.END);
    }
    
    /**
     * Same as the date picker but for the H:mm field; a parsed time carries only hour and minute,
     * which is all the picker is seeded with.
     */
    public void showTimePickerDialog(View v, DateTimeRangePoint type) {
    	TimePickerFragment newFragment = new TimePickerFragment();
        newFragment.delegate = this;
        
        String time = String.valueOf(type == DateTimeRangePoint.START ? startTime.getText() : endTime.getText());
		Calendar selectedTime = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("H:mm");
		
		try {
			selectedTime.setTime(formatter.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		newFragment.setInitialTime(selectedTime, type);
        newFragment.show(getFragmentManager(), "timePicker" + type.name());
    }
    
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day, DateTimeRangePoint type) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		
		setFormattedDateFromCalendar(calendar, type);
	}
	
	/**
	 * Writes the formatted date into the start or end field chosen by type; these fields are what
	 * getStartDateTime and getEndDateTime later parse.
	 */
	private void setFormattedDateFromCalendar(Calendar calendar, DateTimeRangePoint type) {
		SimpleDateFormat formatter = new SimpleDateFormat("d/M/yyyy");
		
		String formattedDateString = formatter.format(calendar.getTime());
		if(type == DateTimeRangePoint.START) {
			startDate.setText(formattedDateString);
		} else {
			endDate.setText(formattedDateString);
		}
	}
	
	/**
	 * Used when loading stored bounds; the millisecond value is shown in the device's default time
	 * zone.
	 */
	private void setFormattedDateFromMilliseconds(long ms, DateTimeRangePoint type) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(ms);
		setFormattedDateFromCalendar(calendar, type);
	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute, DateTimeRangePoint type) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		
		setFormattedTimeFromCalendar(calendar, type);
	}
	
	private void setFormattedTimeFromCalendar(Calendar calendar, DateTimeRangePoint type) {
		SimpleDateFormat formatter = new SimpleDateFormat("H:mm");
			
		String formattedTimeString = formatter.format(calendar.getTime());
		if(type == DateTimeRangePoint.START) {
			startTime.setText(formattedTimeString);
		} else {
			endTime.setText(formattedTimeString);
		}
	}
	
	private void setFormattedTimeFromMilliseconds(long ms, DateTimeRangePoint type) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(ms);
		setFormattedTimeFromCalendar(calendar, type);
	}

	/**
	 * Joins the date and time fields and parses them together; for example a time field of 9:07
	 * contributes hour 9, minute 7. On a parse failure the calendar keeps the current time.
	 */
	private Calendar getStartDateTime() {
		Calendar calendar = Calendar.getInstance();
		String startDateString = startDate.getText().toString();
		String startTimeString = startTime.getText().toString();
		String startDateTimeString = startDateString + " " + startTimeString;

		SimpleDateFormat formatter = new SimpleDateFormat("d/M/yyyy H:mm");
		try {
			calendar.setTime(formatter.parse(startDateTimeString));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}
	
	/**
	 * Mirrors getStartDateTime for the end fields, with the same fallback to the current time if
	 * parsing fails.
	 */
	private Calendar getEndDateTime() {
		Calendar calendar = Calendar.getInstance();
		String endDateString = endDate.getText().toString();
		String endTimeString = endTime.getText().toString();
		String endDateTimeString = endDateString + " " + endTimeString;

		SimpleDateFormat formatter = new SimpleDateFormat("d/M/yyyy H:mm");
		try {
			calendar.setTime(formatter.parse(endDateTimeString));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}
	
	/**
	 * One watcher per row, holding that row's view so it can find its current index in
	 * subTaskViews, which shifts as rows are removed.
	 */
	class SubTaskTextWatcher implements TextWatcher {

		View textWatcherFor;
		public SubTaskTextWatcher(View subTaskView) {
			textWatcherFor = subTaskView;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Detects the last character being deleted from the second-to-last row: length 1,
			// start 0 and nothing replacing it; this runs before the edit applies.
			if(!programmaticallySettingText) {
				int indexOfView = subTaskViews.indexOf(textWatcherFor);
				boolean mightRemoveSubTask = ((s.length() == 1) && (start == 0) && (after == 0) && 
						!s.equals("") && (indexOfView == subTaskViews.size()-2));
				if(mightRemoveSubTask) {
					// Could remove subtasks with empty strings, so check next subtask for being empty.
					// If empty, remove the current subtask and any empty subtasks before it.
					EditText nextSubTask = (EditText) subTaskViews.get(indexOfView+1).findViewById(R.id.sub_task);
					// Example: rows a, blank, b, blank while b's last character is deleted; the
					// next row is blank, so b's row and the blank above it are removed with focus
					// moving up, stopping at a and leaving a and one blank row.
					if(nextSubTask.getText().toString().equals("")) {
						// Remove backward from the currently typed subtask.
						for (int i = indexOfView; i >= 0; i--) {
							// Focus moves to the row above before this row is removed, so the
							// cursor lands on the surviving text.
							if(i != 0) {
								// Set focus to previous in loop, only if it is not the first view.
								EditText newFocusSubText = (EditText) subTaskViews.get(i-1).findViewById(R.id.sub_task);
								newFocusSubText.requestFocus();
							}
							// subTaskViews and the container are trimmed at the same index to keep
							// them parallel.
							subTaskViews.remove(i);
							allSubTaskContainer.removeViewAt(i);
							if(i-1 >= 0) { // Only consider going backward if we are not going negative in loop.
								EditText previousSubTask = (EditText) subTaskViews.get(i-1).findViewById(R.id.sub_task);
								if(!previousSubTask.getText().toString().equals("")) {
									// Previous subtask has text, so stop removing.
									break;
								}
							} else {
								// We are done if we hit the top of that loop. So break it off.
								break;
							}
						}
					}
				}
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(!programmaticallySettingText) {
				// Any insertion with nothing replaced (before of 0) in the last row adds a fresh
				// blank row; once added, the typed row is no longer last, so later keystrokes do
				// not add more.
				int indexOfView = subTaskViews.indexOf(textWatcherFor);
				boolean mightAddSubTask = ((before == 0) && !s.equals("") && 
						(indexOfView == subTaskViews.size()-1));
				if(mightAddSubTask) {
					CreateEditSquawkActivity.this.createNewSubTask("", false);
				}
			}
		}
	}
}
