package com.briviria.fovea;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A set of public constants used by the Public API service of the Fovea framework.
 * 
 */
public class FoveaConstants {

	public static enum Gender {
		Undisclosed, Male, Female, Other
	}

	public static enum Services {
		APP_VIRALITY, APP_USAGE_DASHBOARD, APP_USERLOCATION_DASHBOARD, DISCOVERY, FB;

		/**
		 * Stores the flag under this constant's name in "FoveaPrefsFile" (app-private);
		 * commit() writes it synchronously before returning.
		 */
		public void activateService(Context inContext) {
			SharedPreferences settings = inContext.getSharedPreferences(
					"FoveaPrefsFile", Context.MODE_PRIVATE);
			settings.edit().putBoolean(name(), true).commit();
		}

		/**
		 * Reads the same key activateService writes, so this is false until that service has been
		 * activated in this app.
		 */
		public boolean getStatus(Context inContext) {
			SharedPreferences settings = inContext.getSharedPreferences(
					"FoveaPrefsFile", Context.MODE_PRIVATE);
			return settings.getBoolean(name(), false);
		}

		/**
		 * This method processes an array of String values (corresponding to values of the Services enum above)
		 * and returns an array of Services enum values corresponding to the requested set of Services.
		 * 
		 * @param services
		 *            A JSONArray containing a collection of String values representing 
		 *            the requested set services.  
		 *            
		 * @return Services[] values corresponding to the requested set of services.
		 */
		public static Services[] getRequestedServices(JSONArray services) {
			ArrayList<Services> miningContexts = new ArrayList<Services>();

			try {

				// valueOf throws on a name that isn't a constant, and the catch below ends the
				// whole loop, so only entries before the first bad one are kept. A null array is
				// caught the same way and gives an empty result.
				for (int i = 0; i < services.length(); i++) {
					String miningContext = services.getString(i);

					// Make sure the requested context exists as for the defined
					// set of mining contexts handled by Fovea
					
					switch (Services.valueOf(miningContext)) {
					case APP_VIRALITY:
						miningContexts.add(APP_VIRALITY);
						break;

					case APP_USAGE_DASHBOARD:
						miningContexts.add(APP_USAGE_DASHBOARD);
						break;

					case APP_USERLOCATION_DASHBOARD:
						miningContexts.add(APP_USERLOCATION_DASHBOARD);
						break;

					case DISCOVERY:
						miningContexts.add(DISCOVERY);
						break;

					case FB:
						miningContexts.add(FB);
						break;

					}
				}
			} catch (Exception e) {
				System.err.println("Exception: " + e.getMessage());
			}

			// Never null: an empty or wholly invalid input yields a zero-length array.
			return miningContexts.toArray(new Services[miningContexts.size()]);

		}

	}

}
