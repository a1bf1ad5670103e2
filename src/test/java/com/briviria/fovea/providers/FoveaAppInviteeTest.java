/*
 * Round-trips an AppInvite through getJSONObject and getInviteeFromJSONObj, checking that name and
 * number survive. It also checks that an object holding a name but no number reads back as null,
 * not as an invitee.
 */
package com.briviria.fovea.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoveaAppInviteeTest {

	@Test
	public void inviteeSavedAsJsonReadsBack() {
		JSONObject saved = new AppInvite("Ann", "+15550001").getJSONObject();
		FoveaAppInvitee read = FoveaAppInvitee.getInviteeFromJSONObj(saved);
		assertEquals("Ann", read.getInviteeName());
		assertEquals("+15550001", read.getInviteePhoneNumber());
	}

	@Test
	public void objectWithoutNumberGivesNull() throws Exception {
		assertNull(FoveaAppInvitee.getInviteeFromJSONObj(new JSONObject("{\"Name\": \"Ann\"}")));
	}

}
