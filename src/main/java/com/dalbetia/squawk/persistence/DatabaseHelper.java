/*
 * Stores reminders called squawks and their subtasks in two SQLite tables, and maps rows to and
 * from Squawk and SquawkSubTask objects. Writes go through the fill helpers, which turn an object
 * into ContentValues. Reads go through the FromCursor helpers, and each squawk read runs a second
 * query to load its subtasks. Creating, updating, activating or deactivating a squawk also resets
 * its unlock count and last alert time. Most writes return true only when exactly one row was
 * touched. A shared instance comes from getInstance, and any version change drops both tables.
 */
package com.dalbetia.squawk.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Database version.
    public static final int DATABASE_VERSION = 2;

    // Database name.
    public static final String DATABASE_NAME = "squawkManager.db";

    //Squawk Tables Name
    private static final String TABLE_SQUAWK = "squawk";
    private static final String TABLE_SQUAWK_SUB_TASK = "squawkSubTask";

    //Squawk Table Column names
    public static final String KEY_SQUAWK_ID = "squawkId";
    public static final String KEY_SQUAWK_SUB_TASK_ID = "squawkSubTaskId";
    /**
     * Same column name as KEY_SQUAWK_ID; in the subtask table it holds the owning squawk's id and
     * carries the foreign key.
     */
    public static final String KEY_SQUAWK_PARENT_ID = "squawkId";

    public static final String KEY_SQUAWK_GOOGLE_TASK_ID = "googleTaskId";
    /**
     * Same string as KEY_SQUAWK_GOOGLE_TASK_ID, just as the subtask description key matches
     * KEY_SQUAWK_DESC; each pair names a column in a different table.
     */
    public static final String KEY_SQUAWK_SUB_TASK_GOOGLE_TASK_ID = "googleTaskId";

    public static final String KEY_SQUAWK_DESC = "description";
    public static final String KEY_SQUAWK_SUB_TASK_DESC = "description";

    /**
     * Flags are INTEGER columns; writers put Java booleans, which reach SQLite as 1 or 0, and
     * readers treat only 1 as true.
     */
    public static final String KEY_IS_ACTIVE = "isActive";
    public static final String KEY_IS_UPDATED = "isUpdated";
    public static final String KEY_IS_COMPLETED = "isCompleted";
    public static final String KEY_IS_ALERT_OPEN = "isAlertOpen";

    public static final String KEY_DELAY = "delay";

    public static final String KEY_POSITION = "position";

    public static final String KEY_TYPE = "type";
    public static final String KEY_DELAY_TYPE = "delayType";
    public static final String KEY_BLUETOOTH = "bluetooth";
    public static final String KEY_WIFI = "wifi";
    public static final String KEY_START = "startTime";
    public static final String KEY_END = "endTime";
    /**
     * Tracker columns: createSquawk, updateSquawk, activation and resetSquawkTrackersById set them
     * to 0 and the current time in milliseconds, while updateSquawkTrackersById stores a
     * caller-given count.
     */
    public static final String KEY_UNLOCKS_PASSED = "unlocksPassed";
    public static final String KEY_LAST_ALERT_TIME = "lastAlertTime";

    //Squawk Table Create Statements
    private static final String CREATE_SQUAWK_TABLE = "CREATE TABLE "
            + TABLE_SQUAWK + "(" + KEY_SQUAWK_ID
            + " INTEGER PRIMARY KEY, " + KEY_SQUAWK_DESC + " STRING, "
            + KEY_SQUAWK_GOOGLE_TASK_ID + " STRING, "
            + KEY_IS_ACTIVE + " INTEGER, " + KEY_IS_ALERT_OPEN + " INTEGER, " + KEY_TYPE + " STRING, "
            + KEY_DELAY_TYPE + " STRING, " + KEY_DELAY + " INTEGER, "
            + KEY_WIFI + " STRING,"+ KEY_BLUETOOTH + " STRING,"
            + KEY_START + " INTEGER, " + KEY_END + " INTEGER,"
            + KEY_UNLOCKS_PASSED + " INTEGER,"+ KEY_LAST_ALERT_TIME+ " INTEGER)";

    /**
     * The foreign key declares no cascade, so deleteSquawkById removes a squawk's subtasks itself.
     */
    private static final String CREATE_SQUAWK_SUB_TASK_TABLE = "CREATE TABLE "
            + TABLE_SQUAWK_SUB_TASK + "(" + KEY_SQUAWK_SUB_TASK_ID
            + " INTEGER PRIMARY KEY, " + KEY_SQUAWK_PARENT_ID + " INTEGER, "
            + KEY_SQUAWK_SUB_TASK_DESC + " STRING, " + KEY_SQUAWK_SUB_TASK_GOOGLE_TASK_ID + " STRING, "
            + KEY_IS_COMPLETED + " INTEGER, " + KEY_IS_UPDATED + " INTEGER, "
            + KEY_POSITION + " STRING, "
            + "FOREIGN KEY (" + KEY_SQUAWK_PARENT_ID + ") REFERENCES "
            + TABLE_SQUAWK + "(" + KEY_SQUAWK_ID + ")" + ")";

    /**
     * Shared helper returned by getInstance; closeInstance closes it without clearing this field,
     * so a later getInstance returns the same object.
     */
    private static DatabaseHelper db = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The first call builds the helper from the application context, so it holds no activity;
     * later calls ignore the argument.
     */
    public static DatabaseHelper getInstance(Context c) {
        if (db == null) {
            db = new DatabaseHelper(c.getApplicationContext());
        }

        return db;
    }

    public static void closeInstance() {
        if (db != null) {
            db.close();
        }
    }

    /**
     * Runs only when the database file does not exist yet; the squawk table is created first
     * because the subtask table references it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Create Squawk table.
        db.execSQL(CREATE_SQUAWK_TABLE);

        // Create Squawk subtask table.
        db.execSQL(CREATE_SQUAWK_SUB_TASK_TABLE);
    }

    /**
     * Runs when DATABASE_VERSION is higher than the stored version; every squawk and subtask is
     * lost before empty tables are rebuilt.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // On upgrade drop your old tables and call onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SQUAWK);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SQUAWK_SUB_TASK);

        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On downgrade drop your old tables and call onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SQUAWK);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SQUAWK_SUB_TASK);

        onCreate(db);

    }

    /**
     * Inserts one subtask under its current squawk id; SQLite assigns the row id, which is not
     * copied back into the object. Returns false when insert reports -1.
     */
    public boolean createSquawkSubTask(SquawkSubTask squawkSubTask) {

        boolean rowsInserted = false;

        // Create Database.
        SQLiteDatabase db = this.getWritableDatabase();

        // Insert data to db.
        ContentValues contentValues = new ContentValues();
        fillContentValuesWithSquawkSubTaskFields(contentValues, squawkSubTask);

        if (db.insert(TABLE_SQUAWK_SUB_TASK, null, contentValues) != -1) {
            rowsInserted = true;
        }

        return rowsInserted;
    }

    /**
     * Overwrites every mapped column of the row with the subtask's id; true only if exactly one
     * row changed, so an unknown id gives false.
     */
    public boolean updateSquawkSubTask(SquawkSubTask squawkSubTask) {

        boolean rowUpdated = false;

        // Create Database.
        SQLiteDatabase db = this.getWritableDatabase();

        // Update data in db.
        ContentValues contentValues = new ContentValues();
        fillContentValuesWithSquawkSubTaskFields(contentValues, squawkSubTask);

        if (db.update(TABLE_SQUAWK_SUB_TASK, contentValues, KEY_SQUAWK_SUB_TASK_ID + "= ?",
                new String[]{Integer.toString(squawkSubTask.getId())}) == 1) {
            rowUpdated = true;
        }

        return rowUpdated;
    }

    public boolean deleteSquawkSubTaskById(int id) {

        boolean rowsDeleted = false;

        //Create Database.
        SQLiteDatabase db = this.getWritableDatabase();

        String whereStatement = KEY_SQUAWK_SUB_TASK_ID + " = ?";

        String whereArg = Integer.toString(id);

        //Delete from database.
        if (db.delete(TABLE_SQUAWK_SUB_TASK, whereStatement, new String[]{whereArg}) == 1) {
            rowsDeleted = true;
        }

        return rowsDeleted;
    }

    /**
     * Sets id as the parent of each subtask before inserting it and ANDs the results, so one
     * failure makes the result false while later subtasks are still tried. An empty list returns
     * true. The long row id is narrowed to int to fit setSquawkId.
     */
    public boolean createSquawkSubTasks(ArrayList<SquawkSubTask> squawkSubTaskList, long id) {

        boolean rowsInserted = true;

        for (SquawkSubTask subTask : squawkSubTaskList) {
            subTask.setSquawkId((int) id);
            rowsInserted &= createSquawkSubTask(subTask);
        }

        return rowsInserted;
    }

    /**
     * Returns an empty list, not null, when no subtask has this parent id.
     */
    private ArrayList<SquawkSubTask> getAllSquawkSubTasksById(int id) {

        // Create Database.
        SQLiteDatabase db = this.getWritableDatabase();

        ArrayList<SquawkSubTask> squawkSubTaskList = new ArrayList<SquawkSubTask>();
        String selectQuery = "SELECT * FROM " + TABLE_SQUAWK_SUB_TASK + " WHERE " + KEY_SQUAWK_PARENT_ID + " = " + id;
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Looping through all rows and adding to list.
        if (cursor.moveToFirst()) {

            do {
                SquawkSubTask e = getSquawkSubTaskFromCursor(cursor);

                if (e != null) {
                    squawkSubTaskList.add(e);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        return squawkSubTaskList;
    }

    /**
     * Maps the cursor's current row; columns are found by name, and getColumnIndexOrThrow throws
     * if one is missing.
     */
    private SquawkSubTask getSquawkSubTaskFromCursor(Cursor c) {

        SquawkSubTask e = null;

        if (c != null) {

            e = new SquawkSubTask();
            e.setId(c.getInt(c.getColumnIndexOrThrow(KEY_SQUAWK_SUB_TASK_ID)));
            e.setGoogleTaskId(c.getString(c.getColumnIndexOrThrow(KEY_SQUAWK_SUB_TASK_GOOGLE_TASK_ID)));
            e.setSquawkId(c.getInt(c.getColumnIndexOrThrow(KEY_SQUAWK_PARENT_ID)));
            e.setDescription(c.getString(c.getColumnIndexOrThrow(KEY_SQUAWK_SUB_TASK_DESC)));
            e.setCompleted(c.getInt(c.getColumnIndexOrThrow(KEY_IS_COMPLETED)) == 1);
            e.setUpdated(c.getInt(c.getColumnIndexOrThrow(KEY_IS_UPDATED)) == 1);
            e.setPosition(c.getString(c.getColumnIndexOrThrow(KEY_POSITION)));
        }

        return e;
    }

    /**
     * The subtask's own id is not written, so SQLite assigns it on insert and the where clause
     * picks the row on update. A null position or Google task id is stored as SQL NULL.
     */
    private void fillContentValuesWithSquawkSubTaskFields(ContentValues cv, SquawkSubTask e) {

        cv.put(KEY_SQUAWK_SUB_TASK_DESC, e.getDescription());
        cv.put(KEY_SQUAWK_PARENT_ID, e.getSquawkId());
        cv.put(KEY_IS_COMPLETED, e.isCompleted());
        cv.put(KEY_IS_UPDATED, e.isUpdated());

        String position = e.getPosition();

        if (position == null) {
            cv.putNull(KEY_POSITION);
        } else {
            cv.put(KEY_POSITION, e.getPosition());
        }

        String googleTaskId = e.getGoogleTaskId();

        if (googleTaskId == null) {
            cv.putNull(KEY_SQUAWK_SUB_TASK_GOOGLE_TASK_ID);
        } else {
            cv.put(KEY_SQUAWK_SUB_TASK_GOOGLE_TASK_ID, googleTaskId);
        }
    }

    /**
     * Inserts the squawk as active with its alert closed and fresh trackers, then inserts its
     * subtasks under the new row id. Subtasks are skipped when the squawk insert fails, and the
     * squawk row stays if a subtask insert fails; true only if every insert succeeded.
     */
    public boolean createSquawk(Squawk squawk) {

        // squawkSubTasksCreated starts true so a squawk without subtasks counts as created.
        boolean squawkCreated, squawkSubTasksCreated = true;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        fillContentValuesWithSquawkFields(contentValues, squawk);
        contentValues.put(KEY_UNLOCKS_PASSED, 0);
        contentValues.put(KEY_LAST_ALERT_TIME, System.currentTimeMillis());

        long lastID = db.insert(TABLE_SQUAWK, null, contentValues);

        if (lastID != -1) {
            squawkCreated = true;
        } else {
            squawkCreated = false;
        }

        if (squawkCreated) {
            ArrayList<SquawkSubTask> subTaskList = squawk.getSubTasksList();

            if (subTaskList != null && !subTaskList.isEmpty()) {
                squawkSubTasksCreated = createSquawkSubTasks(subTaskList, lastID);
            }
        }

        return squawkCreated && squawkSubTasksCreated;
    }

    /**
     * Subtasks are removed only after exactly one squawk row was deleted; if no row matched, they
     * are left alone and false is returned.
     */
    public boolean deleteSquawkById(int id) {

        boolean squawkDeleted;

        SQLiteDatabase db = this.getWritableDatabase();

        String whereStatement = KEY_SQUAWK_ID + " = ?";
        String whereArg = Integer.toString(id);

        if (db.delete(TABLE_SQUAWK, whereStatement, new String[]{whereArg}) == 1) {
            squawkDeleted = true;
        } else {
            squawkDeleted = false;
        }

        if (squawkDeleted) {
            String deleteSubTasksStatement = KEY_SQUAWK_PARENT_ID + " = ?";
            String deleteSubTasksArg = Integer.toString(id);

            // Any number of deleted sub tasks, zero included, is a success.
            db.delete(TABLE_SQUAWK_SUB_TASK, deleteSubTasksStatement, new String[]{deleteSubTasksArg});
        }

        return squawkDeleted;
    }

    /**
     * Rewrites the squawk row, which also marks it active, closes its alert and resets its
     * trackers. Each subtask is then handled by its flags, checked in the order create, delete,
     * update; so a subtask flagged both to create and to delete is only created, and one with no
     * flag is skipped.
     */
    public boolean updateSquawk(Squawk e) {

        boolean squawkUpdated, subTasksUpdated;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        fillContentValuesWithSquawkFields(contentValues, e);
        contentValues.put(KEY_UNLOCKS_PASSED, 0);
        contentValues.put(KEY_LAST_ALERT_TIME, System.currentTimeMillis());

        if (db.update(TABLE_SQUAWK, contentValues, KEY_SQUAWK_ID + "= ?",
                new String[]{Integer.toString(e.getId())}) == 1) {
            squawkUpdated = true;
        } else {
            squawkUpdated = false;
        }

        if (squawkUpdated) {
            ArrayList<SquawkSubTask> subTaskList = e.getSubTasksList();

            if (subTaskList != null && !subTaskList.isEmpty()) {
                // Starts true and is ANDed with each operation, so one failed subtask operation
                // makes the result false while the rest still run.
                subTasksUpdated = true;

                for (SquawkSubTask subTask : subTaskList) {

                    if (subTask.isToCreate()) {
                        subTask.setSquawkId(e.getId());
                        subTasksUpdated &= createSquawkSubTask(subTask);
                    } else if (subTask.isToDelete()) {
                        subTasksUpdated &= deleteSquawkSubTaskById(subTask.getId());
                    } else if (subTask.isToUpdate()) {
                        subTasksUpdated &= updateSquawkSubTask(subTask);
                    }
                }
            } else {
                subTasksUpdated = true;
            }
        } else {
            // When the squawk row was not updated, its subtasks are not touched and squawkUpdated
            // alone makes the result false.
            subTasksUpdated = true;
        }

        return squawkUpdated && subTasksUpdated;
    }

    /**
     * Returns null when no row has this id; otherwise the row is mapped together with its
     * subtasks.
     */
    public Squawk getSquawkById(int id) {

        Squawk e = null;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_SQUAWK, null, KEY_SQUAWK_ID + " = ?",
                new String[]{Integer.toString(id)}, null, null, null);

        if (c.moveToFirst()) {
            e = getSquawkFromCursor(c);
        }

        c.close();

        return e;
    }

    // Getting All Squawks
    public ArrayList<Squawk> getAllSquawks() {

        // Create Database.
        SQLiteDatabase db = this.getWritableDatabase();

        // Each mapped squawk runs its own subtask query while this cursor is open, so loading n
        // squawks takes n + 1 queries.
        ArrayList<Squawk> squawkList = new ArrayList<Squawk>();
        String selectQuery = "SELECT * FROM " + TABLE_SQUAWK;
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Looping through all rows and adding to list.
        if (cursor.moveToFirst()) {
            do {
                Squawk e = getSquawkFromCursor(cursor);

                if (e != null) {
                    squawkList.add(e);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        return squawkList;
    }

    // Getting all Squawks that are active
    public ArrayList<Squawk> getAllActiveSquawks() {

        // Create Database.
        SQLiteDatabase db = this.getWritableDatabase();

        ArrayList<Squawk> squawkList = new ArrayList<Squawk>();
        String selectQuery = "SELECT * FROM " + TABLE_SQUAWK + " WHERE " + KEY_IS_ACTIVE + " = 1";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // Looping through all rows and adding to list.
        if (cursor.moveToFirst()) {
            do {
                Squawk e = getSquawkFromCursor(cursor);

                if (e != null) {
                    squawkList.add(e);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        return squawkList;
    }

    // Getting All Squawks that are active && !AlertOpen
    public ArrayList<Squawk> getAllClosedActiveSquawks() {

        // Create Database.
        SQLiteDatabase db = this.getWritableDatabase();

        ArrayList<Squawk> squawkList = new ArrayList<Squawk>();
        // Active squawks whose alert is not open; setAlertClosedById and setAllSquawksClosed move
        // rows into this set.
        String selectQuery = "SELECT * FROM " + TABLE_SQUAWK + " WHERE " + KEY_IS_ACTIVE + " = 1 AND " + KEY_IS_ALERT_OPEN + " = 0";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // Looping through all rows and adding to list.
        if (cursor.moveToFirst()) {
            do {
                Squawk e = getSquawkFromCursor(cursor);

                if (e != null) {
                    squawkList.add(e);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        return squawkList;
    }

    // Getting All Squawks that are inactive
    public ArrayList<Squawk> getAllInActiveSquawks() {

        // Create Database.
        SQLiteDatabase db = this.getWritableDatabase();

        ArrayList<Squawk> squawkList = new ArrayList<Squawk>();
        String selectQuery = "SELECT * FROM " + TABLE_SQUAWK + " WHERE " + KEY_IS_ACTIVE + " = 0";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // Looping through all rows and adding to list.
        if (cursor.moveToFirst()) {
            do {
                Squawk e = getSquawkFromCursor(cursor);

                if (e != null) {
                    squawkList.add(e);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        return squawkList;
    }


    /**
     * True only when the squawk has at least one subtask and all are completed. Example: 3
     * subtasks with 2 completed gives 2 != 3, so false; no subtasks gives total 0, so false.
     */
    public boolean areAllSubTasksCompletedById(int id) {

        boolean complete = false;

        ArrayList<SquawkSubTask> subTaskList = getAllSquawkSubTasksById(id);

        int total = subTaskList.size();
        int completed = 0;

        // subTaskList was already dereferenced by size(), so it is never null here.
        if (subTaskList != null && !subTaskList.isEmpty()) {
            for (SquawkSubTask e : subTaskList) {
                if (e.isCompleted()) {
                    completed++;
                }
            }
        }

        if (total != 0 && completed == total) {
            complete = true;
        }

        return complete;
    }

    /**
     * Stores the caller's unlock count and stamps the last alert time with the current
     * milliseconds; true only if exactly one row matched.
     */
    public boolean updateSquawkTrackersById(int id, int unlocksPassed) {

        boolean rowUpdated = false;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_UNLOCKS_PASSED, unlocksPassed);
        contentValues.put(KEY_LAST_ALERT_TIME, System.currentTimeMillis());

        if (db.update(TABLE_SQUAWK, contentValues, KEY_SQUAWK_ID + "= ?",
                new String[]{Integer.toString(id)}) == 1) {
            rowUpdated = true;
        }

        return rowUpdated;
    }

    // Resets unlocks and last alert time for when its updated
    public boolean resetSquawkTrackersById(int id) {

        boolean rowUpdated = false;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_UNLOCKS_PASSED, 0);
        contentValues.put(KEY_LAST_ALERT_TIME, System.currentTimeMillis());
        if (db.update(TABLE_SQUAWK, contentValues, KEY_SQUAWK_ID + "= ?",
                new String[]{Integer.toString(id)}) == 1) {
            rowUpdated = true;
        }

        return rowUpdated;
    }

    public boolean deactivateSquawkById(int id) {
        return setActiveSquawkById(id, false);
    }

    public boolean activateSquawkById(int id) {
        return setActiveSquawkById(id, true);
    }

    /**
     * Counts rows by opening a SELECT * cursor and asking for its size.
     */
    public int getNumberOfSquawks() {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_SQUAWK;
        Cursor cursor = db.rawQuery(selectQuery, null);

        int count = cursor.getCount();

        cursor.close();

        return count;
    }

    /**
     * Activating and deactivating both reset the trackers and close the alert as well as setting
     * the flag, so a reactivated squawk starts counting from zero.
     */
    private boolean setActiveSquawkById(int id, boolean active) {

        boolean rowUpdated = false;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_IS_ACTIVE, active);
        contentValues.put(KEY_UNLOCKS_PASSED, 0);
        contentValues.put(KEY_LAST_ALERT_TIME, System.currentTimeMillis());
        contentValues.put(KEY_IS_ALERT_OPEN, 0);
        if (db.update(TABLE_SQUAWK, contentValues, KEY_SQUAWK_ID + "= ?",
                new String[]{Integer.toString(id)}) == 1) {
            rowUpdated = true;
        }

        return rowUpdated;
    }

    public boolean setAlertOpenById(int id) {
        return setAlertOpenSquawkById(id, true);
    }

    public boolean setAlertClosedById(int id) {
        return setAlertOpenSquawkById(id, false);
    }

    /**
     * Clears only the open-alert flag on all rows; active state and trackers are unchanged.
     */
    public boolean setAllSquawksClosed() {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_IS_ALERT_OPEN, 0);

        // Updates every row; any number of updated rows, zero included, is a success.
        db.update(TABLE_SQUAWK, contentValues, null, null);

        return true;
    }

    /**
     * Changes only the open-alert flag, leaving active state and trackers alone; true only if
     * exactly one row matched.
     */
    private boolean setAlertOpenSquawkById(int id, boolean alertOpen) {

        boolean rowUpdated = false;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_IS_ALERT_OPEN, alertOpen);
        if (db.update(TABLE_SQUAWK, contentValues, KEY_SQUAWK_ID + "= ?",
                new String[]{Integer.toString(id)}) == 1) {
            rowUpdated = true;
        }

        return rowUpdated;
    }

    /**
     * Active is always written as true and alert open as false, whatever the object holds, so each
     * create or update through here reactivates the squawk and closes its alert. The id and
     * tracker columns are left out, and callers add the trackers.
     */
    private void fillContentValuesWithSquawkFields(ContentValues cv, Squawk e) {
        cv.put(KEY_SQUAWK_DESC, e.getDescription());
        cv.put(KEY_IS_ACTIVE, true);
        cv.put(KEY_IS_ALERT_OPEN, false);
        cv.put(KEY_TYPE, e.getType());
        cv.put(KEY_DELAY_TYPE, e.getDelayType());
        cv.put(KEY_DELAY, e.getDelay());

        String googleTaskId = e.getGoogleTaskId();

        if (googleTaskId == null) {
            cv.putNull(KEY_SQUAWK_GOOGLE_TASK_ID);
        } else {
            cv.put(KEY_SQUAWK_GOOGLE_TASK_ID, googleTaskId);
        }

        String wifi = e.getWifi();

        if (wifi == null) {
            cv.putNull(KEY_WIFI);
        } else {
            cv.put(KEY_WIFI, wifi);
        }

        String bluetooth = e.getBluetooth();

        if (bluetooth == null) {
            cv.putNull(KEY_BLUETOOTH);
        } else {
            cv.put(KEY_BLUETOOTH, bluetooth);
        }

        cv.put(KEY_START, e.getStart());
        cv.put(KEY_END, e.getEnd());
    }

    /**
     * Maps the current row to a Squawk, then loads its subtasks with a separate query keyed by the
     * id read here.
     */
    private Squawk getSquawkFromCursor(Cursor c) {

        Squawk e = null;

        if (c != null) {

            e = new Squawk();
            int squawkId = c.getInt(c.getColumnIndexOrThrow(KEY_SQUAWK_ID));
            e.setId(squawkId);
            e.setGoogleTaskId(c.getString(c.getColumnIndexOrThrow(KEY_SQUAWK_GOOGLE_TASK_ID)));
            e.setActive(c.getInt(c.getColumnIndex(KEY_IS_ACTIVE)) == 1);
            e.setAlertOpen(c.getInt(c.getColumnIndexOrThrow(KEY_IS_ALERT_OPEN)) == 1);
            e.setDescription(c.getString(c.getColumnIndexOrThrow(KEY_SQUAWK_DESC)));
            e.setType(c.getString(c.getColumnIndexOrThrow(KEY_TYPE)));
            e.setDelay(c.getInt(c.getColumnIndexOrThrow(KEY_DELAY)));
            e.setDelayType(c.getString(c.getColumnIndexOrThrow(KEY_DELAY_TYPE)));
            e.setWifi(c.getString(c.getColumnIndexOrThrow(KEY_WIFI)));
            e.setBluetooth(c.getString(c.getColumnIndexOrThrow(KEY_BLUETOOTH)));
            e.setStart(c.getLong(c.getColumnIndexOrThrow(KEY_START)));
            e.setEnd(c.getLong(c.getColumnIndexOrThrow(KEY_END)));
            e.setUnlocksPassed(c.getInt(c.getColumnIndexOrThrow(KEY_UNLOCKS_PASSED)));
            // Milliseconds taken from System.currentTimeMillis by the writers above.
            e.setLastAlertTime(c.getLong(c.getColumnIndexOrThrow(KEY_LAST_ALERT_TIME)));

            e.setSubTasksList(getAllSquawkSubTasksById(squawkId));
        }

        return e;
    }
}
