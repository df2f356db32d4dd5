package com.jaldafen.ozvbazdidgir;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityBuy extends IntentService {


	public ActivityBuy() {
		super(ActivityBuy.class.getName());

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Each destroy re-arms a repeating RTC_WAKEUP alarm to Statusrs every Configs.repeatB ms.
	 * Request code 1 with FLAG_UPDATE_CURRENT replaces the earlier alarm instead of adding
	 * another.
	 */
	@Override
	public void onDestroy() {
		try {
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			Intent intent2 = new Intent(getApplicationContext(),
					Statusrs.class);

			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					getApplicationContext(), 1, intent2,
					PendingIntent.FLAG_UPDATE_CURRENT);

			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + Configs.repeatB,
					Configs.repeatB, pendingIntent);

		} catch (Exception e) {
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {

			getApplicationContext();

			sendReqServerGetList();

		} catch (Throwable e) {
			// Any Throwable from the request ends the service, and onDestroy then re-arms the
			// alarm.
			stopMe();
		}

	}

	private void stopMe() {
		try {
			stopSelf();
		} catch (Exception e) {

		}
	};

	ArrayList<HashMap<String, String>> db = new ArrayList<HashMap<String, String>>();

	ArrayList<String> idToDel = new ArrayList<String>();

	private void sendReqServerGetList() {
	}

}
