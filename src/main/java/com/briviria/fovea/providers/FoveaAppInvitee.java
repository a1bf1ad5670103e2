package com.briviria.fovea.providers;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class that represents basic information about an 
 * address-book contact, to which an application invite
 * (via SMS) can be sent.
 *
 * <p>
 * It provides basic information about the name and number 
 * of the invitee. It also provides the convenience method for
 * getting a JSON object of the invitee.
 *
 */
public abstract class FoveaAppInvitee {

	/**
	 * Get name of the invitee
	 * 
	 * @return a String value containing the name of the invitee
	 */
	public abstract String getInviteeName();

	/**
	 * Get the phone number of the invitee
	 * 
	 * @return a String value containing the phone number of the invitee
	 */
	abstract String getInviteePhoneNumber();

	/**
	 * Get a JSONObject that contains properties of this invite.
	 * 
	 * @return a JSON formatted {@link org.json.JSONObject Json Object} containing the properties
	 *         of this invite.
	 */
	public JSONObject getJSONObject() {

		// The keys "Name" and "PhoneNumber" must match the ones getInviteeFromJSONObj reads, or a
		// round trip loses the invitee.
		JSONObject obj = new JSONObject();
		try {
			// org.json drops a key whose value is null, so a null name or number leaves that key
			// out of the object.
			obj.put("Name", getInviteeName());
			obj.put("PhoneNumber", getInviteePhoneNumber());

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return obj;

	}

	/**
	 * Get FoveaAppInvitee instance from JSONObject
	 * 
	 * @param inviteObj
	 *            a JSON formatted {@link org.json.JSONObject Json Object}
	 *            containing the properties of the app invitee
	 * @return a {@link FoveaAppInvitee} instance corresponding to the JSONObject
	 */
	public static FoveaAppInvitee getInviteeFromJSONObj(JSONObject inviteObj) {

		// Returns null when either key is missing, so callers must check. The returned instance
		// keeps only the two strings read here.
		try {

			final String name = inviteObj.getString("Name");
			final String number = inviteObj.getString("PhoneNumber");
			return new FoveaAppInvitee() {

				public String getInviteeName() {
					return name;
				}

				@Override
				String getInviteePhoneNumber() {
					return number;
				}
			};
		} catch (JSONException e) {
			Log.v("FoveaAppInvitee",
					"The expected values for Name & Number not found");
		}

		return null;
	}

}
