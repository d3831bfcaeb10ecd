package com.cynerix.goup.manager;

/**
 * Progress of an FtpManager upload, on the UI thread.
 */
public interface FtpManagerListener {
	public void onStart();

	public void onUpload(int percentage);

	/**
	 * The last call of an upload; success tells whether it went through.
	 */
	public void onFinish(boolean success);
}
