/*
 * Keeps one CallStateListener registered for call-state changes while the service runs. Each start
 * command unregisters the listener kept in the static field before registering a new one, so
 * repeated starts never stack listeners. onDestroy unregisters it and clears the field.
 */
package com.drarilor.blocksms.smsblocker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.drarilor.blocksms.smsblocker.receiver.CallStateListener;

public class IncomingCallService extends Service {

	/**
	 * Static, so a later instance or start command can still unregister the listener registered
	 * before it.
	 */
	private static CallStateListener phoneStateListener;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(
				Context.TELEPHONY_SERVICE));
		if(phoneStateListener !=null){
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			phoneStateListener = null;
		}

		phoneStateListener = new CallStateListener(this);
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);


		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onStartCommand again and re-registers the listener.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (phoneStateListener != null) {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
					.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			phoneStateListener = null;
		}
		super.onDestroy();
	}



}
