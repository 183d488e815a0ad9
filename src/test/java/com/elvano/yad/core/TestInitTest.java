/*
 * Checks that EventCollectorCore.init is refused when Build.FINGERPRINT looks like a device,
 * accepted once it is restored, and refused on a second call; an open event read back through
 * TestCollector should carry no sign.
 */
package com.elvano.yad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.os.Build;

import com.elvano.yad.util.AppUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TestInitTest {

	@Test
	public void testInitRunsOnlyInTestsAndOnlyOnce() throws Exception {
		AppUtils.init(RuntimeEnvironment.getApplication());
		TestCollector collector = TestCollector.get();

		// Changing the fingerprint is what makes the environment look like a real device.
		ReflectionHelpers.setStaticField(Build.class, "FINGERPRINT", "vendor/device:15/release-keys");
		try {
			EventCollectorCore.init();
			fail("the test init ran outside a test environment");
		} catch (IllegalStateException expected) {
		} finally {
			// Restoring in finally keeps the later init on the test path even if the assertion
			// fails.
			ReflectionHelpers.setStaticField(Build.class, "FINGERPRINT", "robolectric");
		}

		EventCollectorCore.init();
		EventCollectorCore.getInstance().openEvent(null);
		// no game values: the envelope goes unsigned
		JsonObject event = collector.next().event();
		assertFalse(event.has("sign"));
		assertEquals("open", event.getAsJsonArray("data").get(0).getAsJsonObject().get("et").getAsString());

		try {
			// A repeat call fails with IllegalAccessError, not the environment's
			// IllegalStateException.
			EventCollectorCore.init();
			fail("a second test init was taken");
		} catch (IllegalAccessError expected) {
		}
	}
}
