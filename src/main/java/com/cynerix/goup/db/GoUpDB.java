/*
 * Ships a prebuilt SQLite database as an app asset, copies it into the app's databases directory
 * when no openable file is found, and brings older copies up to schema version 20 by running
 * schema-change SQL. getInstance hands out one shared helper. Its getWritableDatabase probes the
 * file with checkDatabase and copies the asset via copyDatabase before delegating to
 * SQLiteOpenHelper. setUp reads a schema version from SharedPreferences, runs the upgrade steps as
 * a chain where each starts only if the previous one succeeded, and writes back the version
 * reached. The static DB_PATH is set by the constructor, so the path-based methods depend on an
 * instance having been built first.
 */
package com.cynerix.goup.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.cynerix.goup.util.DLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GoUpDB extends SQLiteOpenHelper {
	public static final String TAG = "GoUpDB";
	/**
	 * Shared helper created lazily by getInstance; the upgrade steps reach the database through it
	 * rather than through this.
	 */
	private static GoUpDB instance;
	private Context myContext;

	/**
	 * Empty until the constructor fills it in, so getDatabasePath and copyDatabase only produce a
	 * usable path after construction.
	 */
	private static String DB_PATH = "";
	private static String DB_NAME = "goUp.sqlite";
	/**
	 * Set only by openDataBase; close releases it alongside the helper's own connections.
	 */
	private SQLiteDatabase myDataBase; 

	/**
	 * Guards setUp so the version check and upgrades run at most once per instance.
	 */
	private boolean hasSetUp = false;
	/**
	 * Version stored for a fresh install and the target of the upgrade chain in setUp; separate
	 * from the version number handed to SQLiteOpenHelper.
	 */
	private static final int CURRENT_VERSION = 20;

	public GoUpDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		
        // Both branches point at the databases directory under the app's data directory, one via
        // the application info and one built from the package name.
        if(android.os.Build.VERSION.SDK_INT >= 4.2){
        	DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        }
        else
        {
		DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";				
        }
        
        DLog.e(TAG, "" + DB_PATH);
		
		myContext = context;
	}
	
	/**
	 * Adds the cloud table. Like every upgrade step, it returns false if execSQL throws, and setUp
	 * then keeps the old version stored, so the step is attempted again on a later run.
	 */
	private boolean upgradeFrom13To15()
	{
		// Goes through the singleton's getWritableDatabase, which copies the asset first if no
		// database file can be opened.
		SQLiteDatabase db = GoUpDB.getInstance(myContext).getWritableDatabase();		
		boolean result = true;
		String sql = "CREATE TABLE 'cloud' ('last_upload_time' DATETIME, 'last_download_time' DATETIME, 'user_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE )";
		DLog.e(TAG, sql);
		try
		{
			db.execSQL(sql);
			DLog.e(TAG, "INSERT upgradeFrom13To15 success");
		}
		catch(Exception e)
		{
			DLog.e(TAG, "INSERT upgradeFrom13To15 failed");
			result = false;
		}
		return result;
	}
	
	private boolean upgradeFrom15To16()
	{
		SQLiteDatabase db = GoUpDB.getInstance(myContext).getWritableDatabase();		
		boolean result = true;
		String sql = "ALTER TABLE device ADD COLUMN ble_version VARCHAR";
		DLog.e(TAG, sql);
		try
		{
			db.execSQL(sql);
			DLog.e(TAG, "INSERT upgradeFrom15To16 success");
		}
		catch(Exception e)
		{
			DLog.e(TAG, "INSERT upgradeFrom15To16 failed");
			result = false;
		}
		return result;
	}

	private boolean upgradeFrom16To17()
	{
		SQLiteDatabase db = GoUpDB.getInstance(myContext).getWritableDatabase();
		boolean result = true;
		String sql = "CREATE  TABLE 'notification' ('user_id' INTEGER NOT NULL , 'type' INTEGER NOT NULL , 'is_on' INTEGER NOT NULL , PRIMARY KEY ('user_id', 'type'))";
		DLog.e(TAG, sql);
		try
		{
			db.execSQL(sql);
			DLog.e(TAG, "INSERT upgradeFrom16To17 success");
		}
		catch(Exception e)
		{
			DLog.e(TAG, "INSERT upgradeFrom16To17 failed");
			result = false;
		}
		return result;
	}
	
	private boolean upgradeFrom17To18()
	{
		SQLiteDatabase db = GoUpDB.getInstance(myContext).getWritableDatabase();
		boolean result = true;
		String sql = "CREATE TABLE 'reminder' ('event_id' INTEGER NOT NULL , 'user_id' INTEGER NOT NULL , 'start_time' DOUBLE, 'end_time' DOUBLE, 'alarm_time' DOUBLE, 'interval_time' DOUBLE, 'repeat' BOOL, 'monday' BOOL, 'tuesday' BOOL, 'wednesday' BOOL, 'thursday' BOOL, 'friday' BOOL, 'saturday' BOOL, 'sunday' BOOL, 'name' TEXT, PRIMARY KEY ('event_id', 'user_id'))";
		DLog.e(TAG, sql);
		try
		{
			db.execSQL(sql);
			DLog.e(TAG, "INSERT upgradeFrom17To18 success");
		}
		catch(Exception e)
		{
			DLog.e(TAG, "INSERT upgradeFrom17To18 failed");
			result = false;
		}
		return result;		
	}	
	
	private boolean upgradeFrom18To19()
	{
		SQLiteDatabase db = GoUpDB.getInstance(myContext).getWritableDatabase();		
		boolean result = true;
		// The three settings columns are added in order, each ALTER running only if the previous
		// one succeeded. A failure stops the rest and returns false, while columns added before it
		// stay in the table.
		String sql = "ALTER TABLE 'settings' ADD COLUMN 'language' INTEGER NOT NULL  DEFAULT 0";
		DLog.e(TAG, sql);
		try
		{
			db.execSQL(sql);
			DLog.e(TAG, "INSERT upgradeFrom18To19 success");
			result = true;
		}
		catch(Exception e)
		{
			DLog.e(TAG, "INSERT upgradeFrom18To19 failed");
			result = false;
		}
		if (result)
		{
			// SQLite requires a non-null default when adding a NOT NULL column, so existing rows
			// receive 0.
			sql = "ALTER TABLE 'settings' ADD COLUMN 'goal_daily_distance_m' INTEGER NOT NULL  DEFAULT 0";		
			DLog.e(TAG, sql);
			try
			{
				db.execSQL(sql);
				DLog.e(TAG, "INSERT upgradeFrom18To19 success");
				result = true;
			}
			catch(Exception e)
			{
				DLog.e(TAG, "INSERT upgradeFrom18To19 failed");
				result = false;
			}			
		}
		if (result)
		{
			sql = "ALTER TABLE 'settings' ADD COLUMN 'goal_daily_distance_mile' FLOAT NOT NULL DEFAULT 0";
			DLog.e(TAG, sql);
			try
			{
				db.execSQL(sql);
				DLog.e(TAG, "INSERT upgradeFrom18To19 success");
				result = true;
			}
			catch(Exception e)
			{
				DLog.e(TAG, "INSERT upgradeFrom18To19 failed");
				result = false;
			}			
		}
		return result;
	}
	
	private boolean upgradeFrom19To20()
	{
		SQLiteDatabase db = GoUpDB.getInstance(myContext).getWritableDatabase();		
		boolean result = true;
		// Adds two settings columns and four user columns, chained the same way as
		// upgradeFrom18To19, so the first failure skips every later ALTER.
		String sql = "ALTER TABLE 'settings' ADD COLUMN 'emergency_country_code' TEXT DEFAULT ''";
		DLog.e(TAG, sql);
		try
		{
			db.execSQL(sql);
			DLog.e(TAG, "INSERT upgradeFrom19To20 success");
			result = true;
		}
		catch(Exception e)
		{
			DLog.e(TAG, "INSERT upgradeFrom19To20 failed");
			result = false;
		}
		if (result)
		{
			sql = "ALTER TABLE 'settings' ADD COLUMN 'emergency_phone_number' TEXT DEFAULT ''";		
			DLog.e(TAG, sql);
			try
			{
				db.execSQL(sql);
				DLog.e(TAG, "INSERT upgradeFrom19To20 success");
				result = true;
			}
			catch(Exception e)
			{
				DLog.e(TAG, "INSERT upgradeFrom19To20 failed");
				result = false;
			}			
		}
		if (result)
		{
			sql = "ALTER TABLE 'user' ADD COLUMN 'height_cm' INTEGER NOT NULL  DEFAULT 0";
			DLog.e(TAG, sql);
			try
			{
				db.execSQL(sql);
				DLog.e(TAG, "INSERT upgradeFrom19To20 success");
				result = true;
			}
			catch(Exception e)
			{
				DLog.e(TAG, "INSERT upgradeFrom19To20 failed");
				result = false;
			}			
		}
		if (result)
		{
			sql = "ALTER TABLE 'user' ADD COLUMN 'height_inch' INTEGER NOT NULL  DEFAULT 0";
			DLog.e(TAG, sql);
			try
			{
				db.execSQL(sql);
				DLog.e(TAG, "INSERT upgradeFrom19To20 success");
				result = true;
			}
			catch(Exception e)
			{
				DLog.e(TAG, "INSERT upgradeFrom19To20 failed");
				result = false;
			}			
		}
		if (result)
		{
			sql = "ALTER TABLE 'user' ADD COLUMN 'weight_kg' INTEGER NOT NULL  DEFAULT 0";
			DLog.e(TAG, sql);
			try
			{
				db.execSQL(sql);
				DLog.e(TAG, "INSERT upgradeFrom19To20 success");
				result = true;
			}
			catch(Exception e)
			{
				DLog.e(TAG, "INSERT upgradeFrom19To20 failed");
				result = false;
			}			
		}
		if (result)
		{
			sql = "ALTER TABLE 'user' ADD COLUMN 'weight_lb' INTEGER NOT NULL  DEFAULT 0";
			DLog.e(TAG, sql);
			try
			{
				db.execSQL(sql);
				DLog.e(TAG, "INSERT upgradeFrom19To20 success");
				result = true;
			}
			catch(Exception e)
			{
				DLog.e(TAG, "INSERT upgradeFrom19To20 failed");
				result = false;
			}			
		}
		if (result)
		{
			sql = "ALTER TABLE 'user' ADD COLUMN 'phone' TEXT DEFAULT ''";
			DLog.e(TAG, sql);
			try
			{
				db.execSQL(sql);
				DLog.e(TAG, "INSERT upgradeFrom19To20 success");
				result = true;
			}
			catch(Exception e)
			{
				DLog.e(TAG, "INSERT upgradeFrom19To20 failed");
				result = false;
			}			
		}
		return result;
	}
	
	/**
	 * Must run before code that expects the newer tables and columns; it performs the whole
	 * version check and upgrade chain once per instance.
	 */
	public void setUp()
	{
		if (!hasSetUp)
		{
			// The file check runs before this method opens any database, so it reflects whether a
			// database existed beforehand.
			File dbFile = new File(getDatabasePath());
			boolean isExistingDB = dbFile.exists();
			
			SharedPreferences goUpPrefs = myContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
			int goUpDBVersion = goUpPrefs.getInt("goUpDBVersion", 0);
			if (goUpDBVersion == 0)
			{
				// A missing preference means no version was ever stored. If a file exists it is
				// treated as version 13 and every step from 13 to 20 is tried; if no file exists
				// the version is 20, no step runs, and 20 is stored.
				goUpDBVersion = isExistingDB ? 13 : CURRENT_VERSION;
			}
			
			// The checks are sequential ifs, so one call can climb several versions. A failure
			// stops the climb because the version then matches no later check. For example, with
			// 17 stored and the 17 to 18 step failing, the version stays 17, steps 18 and 19 are
			// skipped, and 17 is written back.
			if (goUpDBVersion == 13) // update 13 -> 15
			{
				boolean result = upgradeFrom13To15();
				if (result)
					goUpDBVersion = 15;

			}
			
			DLog.e(TAG, "version:" + goUpDBVersion);
			
			if (goUpDBVersion == 15) // update 15 -> 16
			{
				boolean result = upgradeFrom15To16();
				if (result)
					goUpDBVersion = 16;

			}
			
			if (goUpDBVersion == 16) // update 16 -> 17
			{
				boolean result = upgradeFrom16To17();
				if (result)
					goUpDBVersion = 17;

			}
			
			if (goUpDBVersion == 17) // update 17 -> 18
			{
				boolean result = upgradeFrom17To18();
				if (result)
					goUpDBVersion = 18;

			}
			
			if (goUpDBVersion == 18) // update 18 -> 19
			{
				boolean result = upgradeFrom18To19();
				if (result)
					goUpDBVersion = 19;
			}

			if (goUpDBVersion == 19) // update 19 -> 20
			{
				boolean result = upgradeFrom19To20();
				if (result)
					goUpDBVersion = 20;
			}
			
			// Stores whatever version was reached, so a failed step is retried the next time setUp
			// runs on a new instance.
			SharedPreferences.Editor goUpPrefsEditor = goUpPrefs.edit();
			goUpPrefsEditor.putInt("goUpDBVersion", goUpDBVersion);
			goUpPrefsEditor.commit();	
			
			hasSetUp = true;
		}
	}
	
	/**
	 * A failure adding goal_distance is only logged, so the returned result reflects only the
	 * height_unit ALTER.
	 */
	private boolean upgradeFrom1To12()
	{
		SQLiteDatabase db = GoUpDB.getInstance(myContext).getWritableDatabase();		
		boolean result = true;
		String sql = "ALTER TABLE settings ADD COLUMN goal_distance INTEGER NOT NULL DEFAULT 1000";
		DLog.e(TAG, sql);
		try
		{
			db.execSQL(sql);
			DLog.e(TAG, "INSERT upgradeFrom1To12 goal_distance success");
		}
		catch(Exception e)
		{
			DLog.e(TAG, "INSERT upgradeFrom1To12 goal_distance failed");
		}
		sql = "ALTER TABLE settings ADD COLUMN height_unit INTEGER NOT NULL DEFAULT 0";
		DLog.e(TAG, sql);
		try
		{
			db.execSQL(sql);
			DLog.e(TAG, "INSERT upgradeFrom1To12 height_unit success");
		}
		catch(Exception e)
		{
			DLog.e(TAG, "INSERT upgradeFrom1To12 height_unit failed");
			result = false;
		}
		return result;
	}
	
	/**
	 * Synchronized so concurrent first calls still build one instance. The context from the first
	 * call is kept for the instance's life, and later context arguments are ignored.
	 */
	public static synchronized GoUpDB getInstance(Context context)
	{
		if (instance == null)
		{
			// Passes version 1 to SQLiteOpenHelper; the schema version is tracked separately in
			// preferences by setUp.
			instance = new GoUpDB(context, DB_NAME, null, 1);
		}
		return instance;
	}
	
	/**
	 * If checkDatabase cannot open the file, it copies the asset and then opens through the
	 * helper. Any exception on that path is swallowed and null is returned, so callers may receive
	 * null.
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase()
	{
		SQLiteDatabase db = null;
		if (!checkDatabase())
		{
			try
			{
				copyDatabase();
				db = super.getWritableDatabase();
			}
			catch(Exception e)
			{
			}
		}
		else
		{
			db = super.getWritableDatabase();
		}
		return db;
	}
	
	private String getDatabasePath()
	{
		// DB_PATH ends with a slash, so plain concatenation yields the full file path.
		return new StringBuilder(DB_PATH).append(DB_NAME).toString();
	}
	
	/**
	 * The helper's getReadableDatabase, which is not overridden, runs before the copy, and the
	 * asset is then written over that path. An IOException from copying is rethrown as an Error.
	 */
	public void createDatabase() throws IOException
	{
		boolean dbExist = checkDatabase();
		
		if (!dbExist){getReadableDatabase();

			try
			{
				copyDatabase();
			
			}catch (IOException e){throw new Error("Error copying database");}
		}
	}
	
	/**
	 * Returns true only if the file opens read-write. Any SQLiteException, such as a missing file,
	 * yields false. The probe connection is closed right away so it does not stay open.
	 */
	private boolean checkDatabase()
	{
		SQLiteDatabase checkDB = null;
		boolean result = false;
		
		try
		{
			String mypath = getDatabasePath();
			checkDB = SQLiteDatabase.openDatabase(mypath, null, SQLiteDatabase.OPEN_READWRITE);
			
		}catch (SQLiteException e){}
		
		if (checkDB != null){
			checkDB.close();
		}
		
		result = checkDB != null ? true : false;
		
		return result; 
	}
	
	/**
	 * Streams the asset in 1024-byte chunks, replacing any file already at the path. The loop ends
	 * when read returns 0 or -1. mkdir creates only the last directory level.
	 */
	private void copyDatabase() throws IOException
	{
		AssetManager am = myContext.getAssets();
		InputStream myInput = am.open(DB_NAME);
		
		File f = new File(DB_PATH);
		if(!f.exists()){
			f.mkdir();
		}
		
		String outFileName = getDatabasePath();
		OutputStream myOutput = new FileOutputStream(outFileName);
		
		byte[] buffer = new byte[1024];
		int length;
		while((length = myInput.read(buffer)) > 0){
			myOutput.write(buffer, 0, length);
		}
		
		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();    
		
	}
	
	/**
	 * Opens a connection separate from the helper's and keeps it in myDataBase; an SQLException
	 * propagates if the file cannot be opened.
	 */
	public void openDataBase() throws SQLException{
		String myPath = getDatabasePath(); 
		DLog.e(TAG, "openDataBase " + myPath);
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE); 	
	}
	
	@Override
	public synchronized void close() 
    {
		// Releases the openDataBase connection first, then lets the helper close its own.
		if(myDataBase != null) 
			myDataBase.close(); 
    	super.close();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		DLog.e(TAG, "onCreate");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DLog.e(TAG, "onUpgrade");
	}
	
	@Override 
	public void onOpen(SQLiteDatabase db) 
	{
		DLog.e(TAG, "onOpen");
	}
	
	/**
	 * Empties six tables, each DELETE in its own try so that a failure on one table does not stop
	 * the others. The device, cloud, notification and reminder tables are left unchanged.
	 */
	public void clearDatabase() {
		SQLiteDatabase db = getWritableDatabase();
		String selectQuery = String.format("DELETE FROM activity");
		DLog.e("",""+selectQuery);
		try
		{
			db.execSQL(selectQuery);
			DLog.e("", "DELETE activity success");
		}catch(Exception e)
		{
			DLog.e("", "DELETE failed");
		}
		selectQuery = String.format("DELETE FROM activity_detail");
		DLog.e("",""+selectQuery);
		try
		{
			db.execSQL(selectQuery);
			DLog.e("", "DELETE FROM activity_detail success");
		}catch(Exception e)
		{
			DLog.e("", "DELETE failed");
		}

		selectQuery = String.format("DELETE FROM run");
		DLog.e("",""+selectQuery);
		try
		{
			db.execSQL(selectQuery);
			DLog.e("", "DELETE FROM run success");
		}catch(Exception e)
		{
			DLog.e("", "DELETE failed");
		}
		
		selectQuery = String.format("DELETE FROM sleep");
		DLog.e("",""+selectQuery);
		try
		{
			db.execSQL(selectQuery);
			DLog.e("", "DELETE FROM sleep success");
		}catch(Exception e)
		{
			DLog.e("", "DELETE failed");
		}
		
		selectQuery = String.format("DELETE FROM settings");
		DLog.e("",""+selectQuery);
		try
		{
			db.execSQL(selectQuery);
			DLog.e("", "DELETE FROM settings success");
		}catch(Exception e)
		{
			DLog.e("", "DELETE failed");
		}
		
		selectQuery = String.format("DELETE FROM user");
		DLog.e("",""+selectQuery);
		try
		{
			db.execSQL(selectQuery);
			DLog.e("", "DELETE FROM user success");
		}catch(Exception e)
		{
			DLog.e("", "DELETE failed");
		}
	}
}
