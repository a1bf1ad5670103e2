package com.briviria.fovea.providers;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.briviria.fovea.Fovea;
import com.briviria.fovea.utils.FoveaLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * <p>
 * This class helps manage the particular behavior associated with viral app
 * invitations.
 */

public class FoveaAppInvitesManager {

	/**
	 * This method provides access to the list of human invitees (represented by
	 * {@link FoveaAppInvitee} objects) suggested for the current user.
	 * 
	 * @param context
	 *            a reference to an Activity or Service that is used to access
	 *            the shared preferences and the local data.
	 * @return a List of {@link FoveaAppInvitee} objects
	 * @throws Fovea.UninitializedException
	 *             if the SDK has not been authorized yet
	 */
	public List<FoveaAppInvitee> getAppInvitees(Context context)
			throws Fovea.UninitializedException {

		SharedPreferences settings = context.getSharedPreferences(
				"FoveaPrefsFile", Context.MODE_PRIVATE);
		Boolean hasAuthenticated = settings.getBoolean(
				"isSDKAuthorized", false);
		if (!hasAuthenticated)
			throw new Fovea.UninitializedException();
		// The stored user ID is passed as-is to the data helper.
		String userID = settings.getString("Fovea_userID", "");

		FoveaDataFetchHelper helper = new FoveaDataFetchHelper(context);

		// Requests INVITEE_COUNT (5) invitees for this user.
		return helper.getAppInvites(userID, INVITEE_COUNT);
	}

	/**
	 * This method processes the user's feedback on the suggested invites. <br>
	 * It accepts a <b>List</b> of all invites approved by the user to be sent
	 * and a <b>List</b> of all invites denied by the user.<br>
	 * The invite message is sent by SMS to the approved invitees, and the
	 * denied invites are recorded locally.
	 * 
	 * @param approvedInvitees
	 *            A list of {@link FoveaAppInvitee} objects corresponding to the
	 *            list of invites confirmed and approved by the user to be sent.
	 * @param declinedInvitees
	 *            A list of {@link FoveaAppInvitee} objects corresponding to the
	 *            list of invites denied by the user to be sent.
	 * @param inviteMessage
	 *            A String representing the message to be sent to the shortlisted
	 *            or approved invitees.
	 * @param context
	 *            a reference to an Activity or Service that is used to access
	 *            the telephony functionality on the phone.
	 * 
	 * @throws Fovea.AppInviteException
	 *             if the message is too long or telephony is not available
	 */
	public void feedbackOnAppInvites(List<FoveaAppInvitee> approvedInvitees,
			List<FoveaAppInvitee> declinedInvitees, String inviteMessage,
			Context context) throws Fovea.AppInviteException {

		// Check if message fits in a single SMS
		SmsManager sms = SmsManager.getDefault();
		// divideMessage splits by the device's SMS length rules, and anything needing more than
		// one part is rejected. Both checks run before anything is sent or recorded.
		ArrayList<String> parts = sms.divideMessage(inviteMessage);

		if (parts.size() > 1) {
			throw new Fovea.AppInviteException(
					"Input message is too long, it should not be exceeding 140 character limit");
		}

		// Check if the device supports telephony
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
			throw new Fovea.AppInviteException(
					"Telephony services are not enabled on this device");

		// Sending continues on a background task after this returns, so denied invites are saved
		// before any SMS result arrives.
		sendAppInviteMessages(approvedInvitees, inviteMessage, context);
		saveDeniedInvites(declinedInvitees, context);
	}

	/**
	 * Shared between the background send loop and the sent receiver. It is set before each send
	 * and cleared by the receiver on each sent result.
	 */
	private volatile boolean wait = false;
	private final String SENT = "SMS_SENT";
	/**
	 * Random per manager instance. Receivers ignore "SMS_SENT" broadcasts without it, so sends
	 * from another instance or app are not counted.
	 */
	private final String sentToken = UUID.randomUUID().toString();
	private BroadcastReceiver receiver = null;

	interface SMSCallback {
		public void sentSuccessfully(FoveaAppInvitee invitee);

		void sentSuccessfullyToContactWithDetails(String phoneNumber,
				String name);

		public void messageFailure(Exception e);

	}

	/**
	 * Registers a one-shot receiver that unregisters itself after the first broadcast carrying
	 * this manager's token.
	 */
	private void sendSMS(final FoveaAppInvitee invitee, SmsManager sms,
			String message, final Context context, final SMSCallback callback) {

		FoveaLog.v(TAG, "SMS sending " + invitee.getInviteeName());

		String DELIVERED = "SMS_DELIVERED";

		Intent sentIntent = new Intent(SENT);
		sentIntent.setPackage(context.getPackageName());
		sentIntent.putExtra("InviteToken", sentToken);

		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
				sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
				new Intent(DELIVERED), 0);

		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent in) {
				if (!sentToken.equals(in.getStringExtra("InviteToken"))) {
					return;
				}
				// Result codes not listed fall through with no callback, but wait is still cleared
				// and the receiver removed below.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					FoveaLog.v(TAG, "SMS sent");
					callback.sentSuccessfully(invitee);
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					FoveaLog.v(TAG, "Generic failure");
					callback.messageFailure(new Exception("Generic failure"));
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					FoveaLog.v(TAG, "No service");
					callback.messageFailure(new Exception("No service"));
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					FoveaLog.v(TAG, "Null PDU");
					callback.messageFailure(new Exception("Null PDU"));
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					FoveaLog.v(TAG, "Radio off");
					callback.messageFailure(new Exception("Radio off"));
					break;
				}
				wait = false;
				context.unregisterReceiver(this);
			}
		}, new IntentFilter(SENT));

		sms.sendTextMessage(invitee.getInviteePhoneNumber(), null, message,
				sentPI, null);

	}

	private void saveDeniedInvites(List<FoveaAppInvitee> deniedInvitees,
			Context context) {
		// A null or empty list records nothing.
		if (deniedInvitees == null || deniedInvitees.isEmpty()) {
			return;
		}
		FoveaDataFetchHelper helper = new FoveaDataFetchHelper(context);
		for (Iterator<FoveaAppInvitee> iterator = deniedInvitees.iterator(); iterator
				.hasNext();) {
			FoveaAppInvitee invitee = iterator.next();
			FoveaLog.v(TAG, "SMS denied to number" + invitee.getInviteeName());
			helper.updateInviteesStatusWithDetails(invitee.getInviteeName(), invitee.getInviteePhoneNumber(),
					AppInvite.InviteStatus.InviteDeniedByuser);
		}

	}

	private void sendAppInviteMessages(List<FoveaAppInvitee> invitees,
			String message, final Context context) {

		// A null or empty list sends nothing and starts no task.
		if (invitees == null || invitees.isEmpty()) {
			return;
		}
		final FoveaDataFetchHelper helper = new FoveaDataFetchHelper(context);
		SMSCallback callback = new SMSCallback() {
			@Override
			public void sentSuccessfully(FoveaAppInvitee invited) {
				// Only AppInvite instances can reach this method; any other subclass throws
				// ClassCastException here.
				AppInvite appInviteObj = (AppInvite) invited;
				appInviteObj.setStatus(AppInvite.InviteStatus.Invited);
				FoveaLog.v(TAG, "SMS sent to number" + invited.getInviteeName());
				helper.updateInviteesStatus(appInviteObj);

			}

			@Override
			public void sentSuccessfullyToContactWithDetails(String phoneNumber,
					String name) {
				helper.updateInviteesStatusWithDetails(name, phoneNumber,
						AppInvite.InviteStatus.Invited);
			}

			@Override
			public void messageFailure(Exception exception) {
				FoveaLog.v(TAG,
						"SMS could not be sent for reason:"
								+ exception.getLocalizedMessage());
			}
		};

		// The receiver is registered before the task starts, so no sent broadcast can arrive
		// unheard. onPostExecute removes it.
		registerReceivers(context, callback);
		SMSAsyncTask runner = new SMSAsyncTask(context, message);
		runner.execute(invitees);

	}

	void registerReceivers(final Context context, final SMSCallback callback) {
		// Built once per manager and then reused, so it keeps the callback from the first call;
		// callbacks passed later are not used.
		if (receiver == null) {

			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent in) {
					if (!sentToken.equals(in.getStringExtra("InviteToken"))) {
						return;
					}
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						// Name and number come back from the extras doInBackground put on the sent
						// intent.
						Bundle bundle = in.getExtras();
						FoveaLog.v(
								TAG,
								"SMS sent to name: "
										+ bundle.getString("InviteeName")
										+ " Number:"
										+ bundle.getString("InviteePh"));
						callback.sentSuccessfullyToContactWithDetails(
								bundle.getString("InviteePh"),
								bundle.getString("InviteeName"));
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						FoveaLog.v(TAG, "Generic failure");
						callback.messageFailure(new Exception("Generic failure"));
						break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						FoveaLog.v(TAG, "No service");
						callback.messageFailure(new Exception("No service"));
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						FoveaLog.v(TAG, "Null PDU");
						callback.messageFailure(new Exception("Null PDU"));
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						FoveaLog.v(TAG, "Radio off");
						callback.messageFailure(new Exception("Radio off"));
						break;
					}
					// Every sent result clears wait, so the send loop goes on to the next invitee.
					wait = false;
				}
			};
		}
		context.registerReceiver(receiver, new IntentFilter(SENT));
	}

	void unregisterReceivers(Context inContext) {
		FoveaLog.v(TAG, "unregisterReceivers");
		inContext.unregisterReceiver(receiver);
	}

	/**
	 * Sends the invites one at a time and waits for each sent broadcast before the next.
	 */
	class SMSAsyncTask extends AsyncTask<List<FoveaAppInvitee>, Integer, Void> {

		private Context context;
		private String message;

		public SMSAsyncTask(Context inContext, String inMessage) {
			context = inContext;
			message = inMessage;
		}

		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(List<FoveaAppInvitee>... params) {
			FoveaLog.v(TAG, "Sending invitations...");
			SmsManager smsManager = SmsManager.getDefault();
			int smsCount = 0;
			// Only the first list passed to execute() is used.
			for (FoveaAppInvitee invitee : params[0]) {
				// Set before sendTextMessage so a fast sent broadcast that clears it is not
				// overwritten afterwards.
				wait = true;
				String name = invitee.getInviteeName();
				String number = invitee.getInviteePhoneNumber();
				FoveaLog.v(TAG, "SMS sending to name:" + name + " number: "
						+ number);

				Intent sentIn = new Intent(SENT);
				sentIn.setPackage(context.getPackageName());

				sentIn.putExtra("InviteToken", sentToken);
				sentIn.putExtra("InviteeName", name);
				sentIn.putExtra("InviteePh", number);

				// Request codes 0, 1, 2… give each message its own PendingIntent. Intents that
				// differ only in extras would otherwise share one, and a later invitee's name and
				// number would replace an earlier one's.
				PendingIntent sentPIn = PendingIntent.getBroadcast(context,
						smsCount++, sentIn, PendingIntent.FLAG_CANCEL_CURRENT);

				// No delivery intent is passed, so only the sent result is reported.
				smsManager.sendTextMessage(number, null, message, sentPIn, null);
				try {
					FoveaLog.v(TAG, "SMS waiting");

					// Wait until the sent broadcast for this message arrives
					while (wait) {
						// Polls once per second.
						Thread.sleep(1000);
					}
				} catch (Exception e) {
				}
			}
			FoveaLog.v(TAG, "Async task returning");
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {

		}

		/**
		 * Runs on the main thread after every send has finished.
		 */
		protected void onPostExecute(Void v) {
			FoveaLog.v(TAG, "Async task onPostExecute");
			unregisterReceivers(context);
		}

	}

	private static final int INVITEE_COUNT = 5;
	private static final String TAG = "FoveaAppInvites";

}
