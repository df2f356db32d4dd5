/*
 * An IntentService that, on its worker thread, fetches the user's pending notifications, shows
 * each one and asks the server to delete those shown. Any Throwable from that work stops the
 * service. When the service is destroyed, it schedules a repeating wake-up broadcast to Statusrs
 * every Configs.repeatB milliseconds.
 */
package com.jaldafen.ozvbazdidgir;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBuy extends IntentService {


	public ActivityBuy() {
		super(ActivityBuy.class.getName());

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		try {
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			Intent intent2 = new Intent(getApplicationContext(),
					Statusrs.class);

			// Request code 1 with FLAG_UPDATE_CURRENT matches the existing PendingIntent, so each
			// destroy replaces the same alarm instead of adding another one.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					getApplicationContext(), 1, intent2,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// The first broadcast fires one interval from now, not immediately.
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
			stopMe();
		}

	}

	private void stopMe() {
		try {
			stopSelf();
		} catch (Exception e) {

		}
	};

	/**
	 * Filled by sendReqServerGetList and never cleared here, so entries from earlier intents
	 * handled by this instance stay in the lists.
	 */
	ArrayList<HashMap<String, String>> db = new ArrayList<HashMap<String, String>>();

	ArrayList<String> idToDel = new ArrayList<String>();

	/**
	 * Shows the server's pending notifications for the signed-in user (ids from 3 up, as 1 and 2
	 * are the reminders') and has the server drop the shown ones. A failed request throws here.
	 */
	private void sendReqServerGetList() throws JSONException {
		if (GlobalFunctions.isStringEmpty(GlobalFunctions.getUserId()))
			return;
		PostRequest req = WebUtility.getReqGetNotifications(getApplicationContext());
		req.post();
		JSONArray rows = new JSONArray(req.outPutData.get("data"));
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			HashMap<String, String> item = new HashMap<String, String>();
			// optString returns an empty string for a missing key, so every map holds all five
			// keys.
			for (String key : new String[]{"id", "title", "content", "action", "params"})
				item.put(key, row.optString(key));
			db.add(item);
			// The notification id is 3 + i, so rows 0 and 1 get ids 3 and 4, and rows in one batch
			// never overwrite each other.
			GlobalFunctions.showNotification(getApplicationContext(), item.get("title"), item.get("content"),
					3 + i, item.get("action"), item.get("params"));
			idToDel.add(item.get("id"));
		}
		// The delete request is skipped when the server returned no rows.
		if (!idToDel.isEmpty())
			WebUtility.getReqDelNotifications(getApplicationContext(), idToDel).post();
	}

}
