package no.nordicsemi.android.nrftoolbox.proximity;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Stand-in for the nRF Toolbox proximity service: the app's call and SMS listeners keep only a
 * field of its binder type.
 */
public class ProximityService extends Service {

	public class ProximityBinder extends Binder {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ProximityBinder();
	}
}
