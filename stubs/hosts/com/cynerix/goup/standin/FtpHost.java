package com.cynerix.goup.standin;

import android.content.Context;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.Collections;

/**
 * Starts Apache FtpServer on loopback for the tests and the start, with the app's FTP user and the
 * given password, and points the app's "ftpHost" setting at it.
 */
public class FtpHost {

	public static FtpServer start(Context context, File home, String password) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("FTP_USER");
		user.setPassword(password);
		user.setHomeDirectory(home.getAbsolutePath());
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		int port = factory.getListener("default").getPort();
		context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit().putString("ftpHost", "127.0.0.1:" + port).commit();
		return server;
	}
}
