package com.briviria.fovea.providers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.briviria.fovea.Fovea;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

@RunWith(RobolectricTestRunner.class)
public class FoveaAppInvitesManagerTest {

	private Context context;
	private FoveaAppInvitesManager manager = new FoveaAppInvitesManager();

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	/** Plays the address book for the next query: a name and a number a row. */
	private void addressBook(Object[]... rows) {
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER));
		cursor.setResults(rows);
		shadowOf(context.getContentResolver()).setCursor(Phone.CONTENT_URI, cursor);
	}

	/** Stands where the SDK's authorization would have run. */
	private void authorize() {
		context.getSharedPreferences("FoveaPrefsFile", 0).edit()
				.putBoolean("isSDKAuthorized", true).putString("Fovea_userID", "user1").commit();
	}

	private static String names(List<FoveaAppInvitee> invitees) {
		StringBuilder names = new StringBuilder();
		for (FoveaAppInvitee invitee : invitees) {
			names.append(invitee.getInviteeName()).append(' ');
		}
		return names.toString().trim();
	}

	@Test(expected = Fovea.UninitializedException.class)
	public void inviteesNeedTheSdkAuthorized() throws Exception {
		addressBook(new Object[] { "Ann", "1" });
		manager.getAppInvitees(context);
	}

	@Test
	public void suggestsAtMostFiveUnrecordedContacts() throws Exception {
		authorize();
		new FoveaDataFetchHelper(context).updateInviteesStatusWithDetails("Bob", "2",
				AppInvite.InviteStatus.InviteDeniedByuser);
		addressBook(new Object[] { "Ann", "1" }, new Object[] { "Bob", "2" },
				new Object[] { "Cid", "3" }, new Object[] { "Dee", "4" },
				new Object[] { "Eve", "5" }, new Object[] { "Fay", "6" },
				new Object[] { "Gus", "7" });
		assertEquals("Ann Cid Dee Eve Fay", names(manager.getAppInvitees(context)));
	}

}
