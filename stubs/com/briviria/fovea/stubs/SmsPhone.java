/*
 * A stand-in for the phone's SMS service and radio, which Robolectric lacks; it is not part of
 * the SDK. It registers the SMS service ("isms"), so that SmsManager can divide messages, and
 * plays the radio by reporting a send result to the sent PendingIntent that the code handed to
 * SmsManager.
 */
package com.briviria.fovea.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Binder;
import android.os.Looper;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

public class SmsPhone {

	private static final int SUBSCRIPTION_ID = 1;

	/**
	 * Registers the phone's SMS service: it answers its subscription, and every other call with
	 * its return type's default.
	 */
	public static void install() {
		final Binder binder = new Binder();
		ISms sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("asBinder")) {
							return binder;
						}
						if (method.getName().equals("getPreferredSmsSubscription")) {
							return SUBSCRIPTION_ID;
						}
						Class<?> type = method.getReturnType();
						// Every other ISms call gets zero, false or null here, unlike the real SMS
						// service, which acts on the call.
						return type.isPrimitive() && type != void.class
								? Array.get(Array.newInstance(type, 1), 0) : null;
					}
				});
		ShadowServiceManager.addBinderService("isms", ISms.class, sms);
	}

	/**
	 * Waits up to ten seconds for the code to hand a text to SmsManager, reports resultCode to its
	 * sent PendingIntent and delivers the broadcast. Returns whom the text went to, or null when
	 * no text came.
	 */
	public static String reportSent(Context context, int resultCode) throws Exception {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		for (int i = 0; i < 100 && sms.getLastSentTextMessageParams() == null; i++) {
			Thread.sleep(100);
		}
		ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
		if (sent == null) {
			return null;
		}
		sms.clearLastSentTextMessageParams();
		sent.getSentIntent().send(context, resultCode, null);
		shadowOf(Looper.getMainLooper()).idle();
		return sent.getDestinationAddress();
	}

}
