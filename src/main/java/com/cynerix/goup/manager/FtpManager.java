/*
 * Uploads a user's settings, configuration and per-day activity, sleep and run data to an FTP
 * server, and records the last uploaded day in the local "cloud" table. startUpload runs
 * UploadTask, and onPreExecute notifies the listener first. doInBackground then connects, logs in,
 * makes sure the ESN folder tree exists, and stores two config files. It then walks each day from
 * the last upload date through today, storing one dated file for each non-empty data kind. After
 * each day, publishProgress hands the percentage, user and day to the UI thread, which saves that
 * day and forwards the percentage. setUp must supply a context before any call here.
 */
package com.cynerix.goup.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Pair;
import android.widget.Toast;

import com.daldarel.smartwear.R;
import com.cynerix.goup.db.GoUpDB;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;

public class FtpManager {

	private static FtpManager instance;
	private Context context;
	public FtpManagerListener listener;
	public static final String TAG = "FtpManager";
	public static synchronized FtpManager getInstance() {
        if (instance == null) {
            instance = new FtpManager();
        }
        return instance;
    }
	
	public void setUp(Context context) {
		this.context = context;
    }
	
	public void startUpload(User user, DeviceInfo deviceInfo, Date lastUploadDate) {
		// The argument order must match the casts at the top of doInBackground.
		new UploadTask().execute(user, deviceInfo, lastUploadDate);
	}
	
    public void setListener(FtpManagerListener listener) {
		this.listener = listener;
	}
    
    /**
     * Only the first matching row is read, and null is returned when the user has no row.
     */
    public Date getLastUploadDateByUser(User user) {
		Date lastUploadDate = null;
		SQLiteDatabase db = GoUpDB.getInstance(context).getWritableDatabase();
		String sql = String.format("SELECT last_upload_time FROM cloud WHERE user_id = %d", user.userID);
		Cursor c = db.rawQuery(sql, null);
		if (c.moveToNext()) {
			String str = c.getString(0);
			lastUploadDate = AndUtils.dateFromString(str);
		}
		c.close();
		return lastUploadDate;
	}
	
	public void updateLastUploadDateByUser(User user, Date d) {
		SQLiteDatabase db = GoUpDB.getInstance(context).getWritableDatabase();
		String s = AndUtils.stringFromDate(d);
		// Counting the rows decides between INSERT and UPDATE, so each user ends with a single row
		// written here.
		String sql = String.format("SELECT COUNT(user_id) FROM cloud WHERE user_id = %d", user.userID);
		int count = 0;
		Cursor c = db.rawQuery(sql, null);
		if (c != null) {
			if (c.moveToFirst()) {
				count = c.getInt(0);	
			}
			c.close();
		}
		
		if (count == 0) {
			// A new row gets an empty last_download_time.
			sql = String.format("INSERT INTO cloud (last_upload_time, last_download_time, user_id) VALUES ('%s', '', %d) ", s, user.userID);
		} else {
			sql = String.format("UPDATE cloud SET last_upload_time = '%s' WHERE user_id = %d", s, user.userID);
		}
		DLog.e(TAG, sql);
		// Failures are only logged, so the caller is never told the date was not saved.
		try {
			db.execSQL(sql);
			DLog.e(TAG, "UPDATE or INSERT success");
		} catch (Exception e) {
			DLog.e(TAG, "UPDATE or INSERT failed");
		}
	}

	private class UploadTask extends AsyncTask<Object, Object, Pair<User, Boolean>> {
		protected void onPreExecute() {
			if (listener != null) {
				listener.onStart();
			}
        }
    	
        @Override
        protected Pair<User, Boolean>  doInBackground(Object... params) {
        	User user = (User)params[0];
        	DeviceInfo deviceInfo = (DeviceInfo)params[1];
        	Date lastUploadDate = (Date)params[2];
        	boolean success = run(user, deviceInfo, lastUploadDate);	
			return Pair.create(user, success);
        }
        
        protected void onProgressUpdate(Object... progress) {
	         // The progress array is ordered percentage, user, day, which must match the
	         // publishProgress call in run.
	         int percentage = (Integer)progress[0];
	         User newUploadUser = (User)progress[1];
	         Date newLastUploadDate = (Date)progress[2];
	         // Each finished day is saved as soon as it completes, so a failure on a later day
	         // keeps the earlier days recorded.
	         updateLastUploadDateByUser(newUploadUser, newLastUploadDate);
	         if (listener != null) {
	        	 DLog.e(TAG, "" + percentage);
	        	 listener.onUpload(percentage);
	         }
        }

        protected void onPostExecute(Pair<User, Boolean>  pair) {
        	User user = pair.first;
        	Boolean success = pair.second;
        	String msg;
        	if (success) {
        		// success is never null here, because doInBackground boxes a primitive boolean.
        		msg = context.getString(R.string.upload_complete);
        	} else {
        		msg = context.getString(R.string.upload_failure);
        	}
           	Toast.makeText(context.getApplicationContext(), msg, 
				Toast.LENGTH_SHORT).show();
           	if (listener != null) {
           		listener.onFinish(success);
           	}
        }
        
        private void ftpFile(FTPClient ftp, String dir, byte[] content, Date date) throws IOException {
      
            String dateString = AndUtils.stringFromDate(date);
            
            // The remote file name is the day formatted as yyyyMMdd in the app time zone, plus
            // ".txt".
            SimpleDateFormat sdf = new SimpleDateFormat ( "yyyyMMdd" ) ;
            sdf.setTimeZone(Session.getInstance().appTimeZone);
            dateString = sdf.format(date);
            DLog.e(TAG, "dateString +" + dateString);
            dateString += ".txt";
            ftpFile(ftp, dir, dateString, content);       	
        }
        
        /**
         * The bytes go through a temporary file in the cache directory, which is deleted in the
         * finally block whether or not the transfer succeeds.
         */
        private void ftpFile(FTPClient ftp, String dir, String filename, byte[] content) throws IOException {
        	ftp.changeWorkingDirectory(dir);
			DLog.e(TAG, "run(D) length:" + content.length);
			File cacheDir = context.getCacheDir();
			File temp = File.createTempFile("prefix", "extension", cacheDir);
			temp.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(temp);
			try {
				fos.write(content);
			} finally {
				fos.close();
			}
			DLog.e(TAG, "run(E) "+ temp.getAbsoluteFile() + " size:" + temp.length());
			BufferedInputStream buffIn = new BufferedInputStream(new FileInputStream(temp));
			try {
				ftp.enterLocalPassiveMode();
				
				// The result of deleting an existing file of the same name is ignored.
				ftp.deleteFile(filename);
				// A refused store becomes an IOException, which run catches and turns into a false
				// result.
				if (!ftp.storeFile(filename, buffIn)) {
					throw new IOException("store refused: " + ftp.getReplyString());
				}
				DLog.e(TAG, "run(G)");
			} finally {
				buffIn.close();
				temp.delete();
			}
        }
        
        /**
         * Returns true only when every step finished without an IOException. makeDirectory results
         * are not checked, so a missing folder shows up only when a later storeFile is refused.
         */
        private boolean run(User user, DeviceInfo deviceInfo, Date lastUploadDate) {
			FTPClient con = new FTPClient();

			FTPClientConfig conf = new FTPClientConfig();  
			con.configure(conf);  
			DLog.e(TAG, "run(A)");
			try { 
				DLog.e(TAG, "run(B)");
				// The server, "host" or "host:port", comes from the "ftpHost" setting.
				String[] host = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("ftpHost", "files.example").split(":");
	        	con.connect(host[0], host.length > 1 ? Integer.parseInt(host[1]) : FTP.DEFAULT_PORT);
	        	DLog.e(TAG, "run(C)");
				if (!con.login("FTP_USER", "FTP_PASSWORD")) {
					throw new IOException("login refused");
				}
				DLog.e(TAG, "Connected to server.");
				String ROOT = "/web/HRMSystem";
				con.changeWorkingDirectory(ROOT);
				String serialNumber = deviceInfo.serialNo;
				String esnFolderName = "ESN" + serialNumber;
				String fullROOT = ROOT + "/" +esnFolderName;
				String HRMSleepFolderName = fullROOT + "/HRMSleep";
				String HRMRunFolderName = fullROOT + "/HRMRun";
				String HRMDailyFolderName = fullROOT + "/HRMDaily";		
				String HRMConfigFolderName = fullROOT + "/Config";
				String HRMConfigFileName = HRMConfigFolderName + "/HRMConfig.txt";
				String HRMConfigSettingFileName = HRMConfigFolderName +"/HRMSettings.txt";		
				
				// The subfolders are created with absolute paths, so the current working directory
				// does not affect where they land.
				boolean exist = con.changeWorkingDirectory(fullROOT);
				if (!exist)  {
					con.makeDirectory(fullROOT);
					con.changeWorkingDirectory(fullROOT); // enter this dir
				}
				if (!con.changeWorkingDirectory(HRMConfigFolderName)) {
					con.makeDirectory(HRMConfigFolderName);
				}
				if (!con.changeWorkingDirectory(HRMDailyFolderName)) {
					con.makeDirectory(HRMDailyFolderName);
				}
				if (!con.changeWorkingDirectory(HRMSleepFolderName)) {
					con.makeDirectory(HRMSleepFolderName);
				}
				if (!con.changeWorkingDirectory(HRMRunFolderName)) {
					con.makeDirectory(HRMRunFolderName);
				}
				// Binary mode sends the bytes unchanged, with no line-ending conversion.
				con.setFileType(FTP.BINARY_FILE_TYPE);
				byte[] content;

				content = Session.getInstance().getBytes();
				// The file name is an absolute path, so the file lands under Config whatever the
				// working directory is.
				ftpFile(con, HRMConfigFolderName, HRMConfigSettingFileName, content);
				
				content = Session.getInstance().getConfigBytes();
				ftpFile(con, HRMConfigFolderName, HRMConfigFileName, content);
				
				// Both dates are normalized in the app time zone, so the loop compares whole days.
				Date latest = AndUtils.getNormalizedDate(lastUploadDate, Session.getInstance().appTimeZone);
				Date today = AndUtils.getNormalizedDate(new Date(), Session.getInstance().appTimeZone);

				// The loop covers every day from latest through today inclusive. When daysBetween
				// gives 3 at the start, the remaining days run 3, 2, 1, 0, so the published
				// percentages are 0, 33, 66 and 100.
				int noOfDaysToUpload = AndUtils.daysBetween(latest, today);
				int remainingDays = 0;
				while (latest.before(today) || latest.equals(today)) {
					DLog.e(TAG, "lastUploadDate " + latest);
					DLog.e(TAG, "today " + today);
					
					content = ActivityManager.getInstance().getBytes(latest);
					if (content.length > 0) {
						ftpFile(con, HRMDailyFolderName, content, latest);
					}
					
					content = SleepManager.getInstance().getBytes(latest);
					if (content.length > 0) {
						ftpFile(con, HRMSleepFolderName, content, latest);
					}
					
					content = RunManager.getInstance().getBytes(latest);
					if (content.length > 0) {
						ftpFile(con, HRMRunFolderName, content, latest);
					}
					
					// remainingDays is taken before latest advances, so each day's percentage
					// counts only the days before it.
					remainingDays = AndUtils.daysBetween(latest, today);
					int finishedDays = noOfDaysToUpload - remainingDays;
					DLog.e(TAG, "remainingDays:" + remainingDays 
							+ " finishedDays:" + finishedDays
							+ "noOfDaysToUpload:" + noOfDaysToUpload);
					// When the last upload day is today, noOfDaysToUpload is 0. In that case
					// nothing is published, so onProgressUpdate never saves a new date for that
					// run.
					if (noOfDaysToUpload > 0) {
						float percentage = (finishedDays * 1f / noOfDaysToUpload);
						// The cast truncates, so 2 of 3 days gives 66.
						int percentageInt = (int)(percentage * 100);
						DLog.e(TAG, "percentage:" + percentage);
						DLog.e(TAG, "percentageInt:" + percentageInt);
						publishProgress(percentageInt, user, latest);
					} 
					// Setting the time zone after setTime keeps the same instant, and adding one
					// day is then done on the app-time-zone calendar.
					Calendar fromCal = Calendar.getInstance();
					fromCal.setTime(latest);                              
					fromCal.setTimeZone(Session.getInstance().appTimeZone);
					fromCal.add(Calendar.DATE, 1);
					latest = fromCal.getTime();
				}
				
			
				con.logout();
				con.disconnect(); 
			} catch (IOException e) {
				DLog.e(TAG, "Connection failure");
				try {
					// Errors from disconnect are ignored, so the method still returns false.
					con.disconnect();
				} catch (IOException ignored) {
				}
				return false;
			}
			
			return true;
		}
        

	}

}
