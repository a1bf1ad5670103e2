/*
 * Drives FoveaAppInvitesManager end to end under Robolectric. The shadow content resolver plays
 * the address book, shared preferences stand where authorization would have run, and SmsPhone
 * answers the SMS service and plays the radio. Tests ask for suggestions, send texts and report
 * each send result in send order. They then wait for the send task's receiver to go away before
 * asking again, so the answer shows which numbers the local table now records.
 */
package com.briviria.fovea.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.briviria.fovea.Fovea;
import com.briviria.fovea.stubs.SmsPhone;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

@RunWith(RobolectricTestRunner.class)
public class FoveaAppInvitesManagerTest {

	/**
	 * Each row is a name then a number, the column order addressBook sets on its cursor.
	 */
	private static final Object[] ANN = { "Ann", "1" };
	private static final Object[] BOB = { "Bob", "2" };
	private static final Object[] CID = { "Cid", "3" };
	private static final List<FoveaAppInvitee> NONE = Collections.emptyList();

	private Context context;
	private FoveaAppInvitesManager manager = new FoveaAppInvitesManager();

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Runs before every test so SmsManager finds the isms service, even in tests that never
		// authorize.
		SmsPhone.install();
	}

	/** Plays the address book for the next query: a name and a number a row. */
	private void addressBook(Object[]... rows) {
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER));
		cursor.setResults(rows);
		// Setting a cursor for the same URI again replaces the old one, which is why tests call
		// addressBook again before a second getAppInvitees.
		shadowOf(context.getContentResolver()).setCursor(Phone.CONTENT_URI, cursor);
	}

	/** Stands where the SDK's authorization would have run. */
	private void authorize() {
		// commit, not apply, so the values are written before the manager reads them.
		context.getSharedPreferences("FoveaPrefsFile", Context.MODE_PRIVATE).edit()
				.putBoolean("isSDKAuthorized", true).putString("Fovea_userID", "user1").commit();
	}

	private static String names(List<FoveaAppInvitee> invitees) {
		StringBuilder names = new StringBuilder();
		for (FoveaAppInvitee invitee : invitees) {
			names.append(invitee.getInviteeName()).append(' ');
		}
		return names.toString().trim();
	}

	/** Waits up to ten seconds for the send task to end and unregister its receiver. */
	private void awaitReceiverUnregistered() throws Exception {
		// Up to 100 polls of 100 ms; idling the main looper each time lets queued broadcasts and
		// posted work run, which the task may need before it can unregister.
		for (int i = 0; i < 100
				&& !shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test when the receiver is still registered after the wait.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
	}

	@Test(expected = Fovea.UninitializedException.class)
	public void inviteesNeedTheSdkAuthorized() throws Exception {
		addressBook(ANN);
		manager.getAppInvitees(context);
	}

	@Test
	public void suggestsAtMostFiveUnrecordedContacts() throws Exception {
		authorize();
		// Bob is recorded as declined before the lookup, so of seven contacts he is skipped and
		// the cap of five leaves Gus out: Ann, Cid, Dee, Eve, Fay.
		new FoveaDataFetchHelper(context).updateInviteesStatusWithDetails("Bob", "2",
				AppInvite.InviteStatus.InviteDeniedByuser);
		addressBook(ANN, BOB, CID, new Object[] { "Dee", "4" },
				new Object[] { "Eve", "5" }, new Object[] { "Fay", "6" },
				new Object[] { "Gus", "7" });
		assertEquals("Ann Cid Dee Eve Fay", names(manager.getAppInvitees(context)));
	}

	@Test
	public void approvedAreTextedAndRecordedAsAreTheDeclined() throws Exception {
		authorize();
		addressBook(ANN, BOB, CID);
		List<FoveaAppInvitee> invitees = manager.getAppInvitees(context);
		// Ann and Bob are approved and get texts; Cid is declined and is only recorded.
		manager.feedbackOnAppInvites(invitees.subList(0, 2), invitees.subList(2, 3), "Try it", context);
		// Results are reported one at a time, and each call returns the number just texted: first
		// Ann's, then Bob's.
		assertEquals("1", SmsPhone.reportSent(context, Activity.RESULT_OK));
		assertEquals("2", SmsPhone.reportSent(context, Activity.RESULT_OK));
		awaitReceiverUnregistered();
		addressBook(ANN, BOB, CID);
		// Nothing is suggested now, because all three numbers are recorded, the declined Cid
		// included.
		assertEquals("", names(manager.getAppInvitees(context)));
	}

	@Test(expected = Fovea.AppInviteException.class)
	public void messageLongerThanOneSmsIsRejected() throws Exception {
		// 200 characters exceeds one SMS, so AppInviteException is thrown with no invitees and
		// without authorization.
		char[] text = new char[200];
		Arrays.fill(text, 'a');
		manager.feedbackOnAppInvites(NONE, NONE, new String(text), context);
	}

	@Test(expected = Fovea.AppInviteException.class)
	public void phoneWithoutTelephonyIsRejected() throws Exception {
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// PHONE_TYPE_NONE makes the device count as unable to text, which the manager rejects
		// before sending anything.
		shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		manager.feedbackOnAppInvites(NONE, NONE, "Try it", context);
	}

	@Test
	public void failedSendGoesOnToTheNextInvitee() throws Exception {
		authorize();
		addressBook(ANN, BOB);
		List<FoveaAppInvitee> invitees = manager.getAppInvitees(context);
		manager.feedbackOnAppInvites(invitees, NONE, "Try it", context);
		// A radio-off error for Ann does not stop the task, which goes on to text Bob.
		assertEquals("1", SmsPhone.reportSent(context, SmsManager.RESULT_ERROR_RADIO_OFF));
		assertEquals("2", SmsPhone.reportSent(context, Activity.RESULT_OK));
		awaitReceiverUnregistered();
		addressBook(ANN, BOB);
		// Only Ann is suggested again, so the failed send left her number unrecorded while Bob's
		// success was recorded.
		assertEquals("Ann", names(manager.getAppInvitees(context)));
	}

}
