/*
 * Checks FoveaConstants.Services under Robolectric. Activating one service reads back as on for
 * that context while another stays off. A JSON array of service names converts to services in the
 * order given.
 */
package com.briviria.fovea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.briviria.fovea.FoveaConstants.Services;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FoveaConstantsTest {

	@Test
	public void activatedServiceReadsBackOnAndOthersStayOff() {
		Context context = RuntimeEnvironment.getApplication();
		// Activation goes through the application context, and the same context is handed to
		// getStatus so both see the same stored state.
		Services.DISCOVERY.activateService(context);
		assertTrue(Services.DISCOVERY.getStatus(context));
		assertFalse(Services.FB.getStatus(context));
	}

	@Test
	public void serviceNamesBecomeServices() throws Exception {
		JSONArray names = new JSONArray("[\"FB\", \"APP_VIRALITY\"]");
		assertArrayEquals(new Services[] { Services.FB, Services.APP_VIRALITY },
				Services.getRequestedServices(names));
	}

	@Test
	public void badNameEndsTheListAndNullGivesNone() throws Exception {
		// NO_SUCH matches no service and ends the conversion, so FB after it is dropped although
		// it is valid; only DISCOVERY, read before it, comes back.
		JSONArray names = new JSONArray("[\"DISCOVERY\", \"NO_SUCH\", \"FB\"]");
		assertArrayEquals(new Services[] { Services.DISCOVERY }, Services.getRequestedServices(names));
		assertArrayEquals(new Services[0], Services.getRequestedServices(null));
	}

}
