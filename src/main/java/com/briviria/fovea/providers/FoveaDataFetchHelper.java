/*
 * Keeps one row per phone number in a local SQLite table and matches it against the device's
 * contacts provider. getAppInvites walks the contacts and keeps those whose number has no row yet.
 * The update methods write a row once an invite's outcome is known, so that number is never
 * suggested again whatever its status.
 */
package com.briviria.fovea.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/**
 * The local data: invitees suggested from the address book, and the status of each invite,
 * kept in the app's own database.
 */
class FoveaDataFetchHelper extends SQLiteOpenHelper {

	private static final String TABLE = "invitees";
	private Context context;

	FoveaDataFetchHelper(Context context) {
		super(context, "fovea.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// phone_number is the primary key, so the table holds at most one row per number, and the
		// insert below relies on that to replace an earlier row.
		db.execSQL("CREATE TABLE " + TABLE
				+ " (name TEXT, phone_number TEXT PRIMARY KEY, status TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns up to count address-book entries whose numbers have no recorded status.
	 */
	List<FoveaAppInvitee> getAppInvites(String userID, int count) {
		List<FoveaAppInvitee> invites = new ArrayList<FoveaAppInvitee>();
		Cursor contacts = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		// A null cursor from the resolver gives an empty list instead of a failure.
		if (contacts == null) {
			return invites;
		}
		SQLiteDatabase db = getReadableDatabase();
		int nameColumn = contacts.getColumnIndex(Phone.DISPLAY_NAME);
		int numberColumn = contacts.getColumnIndex(Phone.NUMBER);
		// count is checked before moveToNext, so the walk stops once enough are found. With count
		// 5 and seven contacts, one of them recorded, the first five unrecorded ones come back and
		// the seventh is never read; a count of zero or less gives an empty list.
		while (invites.size() < count && contacts.moveToNext()) {
			String number = contacts.getString(numberColumn);
			// Any row for the number excludes it, whether its status is Invited or
			// InviteDeniedByuser.
			Cursor recorded = db.query(TABLE, new String[] { "status" }, "phone_number = ?",
					new String[] { number }, null, null, null);
			if (!recorded.moveToFirst()) {
				invites.add(new AppInvite(contacts.getString(nameColumn), number));
			}
			recorded.close();
		}
		contacts.close();
		return invites;
	}

	void updateInviteesStatusWithDetails(String name, String number,
			AppInvite.InviteStatus status) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("phone_number", number);
		values.put("status", status.name());
		// CONFLICT_REPLACE overwrites the earlier row for the same number, so the latest status
		// recorded for a number wins.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	void updateInviteesStatus(AppInvite invite) {
		updateInviteesStatusWithDetails(invite.getInviteeName(),
				invite.getInviteePhoneNumber(), invite.getStatus());
	}

}
