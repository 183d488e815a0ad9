package com.elvano.yad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Build;

import com.elvano.yad.util.AppUtils;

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

		ReflectionHelpers.setStaticField(Build.class, "FINGERPRINT", "vendor/device:15/release-keys");
		try {
			EventCollectorCore.init();
			fail("the test init ran outside a test environment");
		} catch (IllegalStateException expected) {
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "FINGERPRINT", "robolectric");
		}

		EventCollectorCore.init();
		EventCollectorCore.getInstance().openEvent(null);
		assertEquals("open", collector.nextEvents(1).get(0).get("et").getAsString());

		try {
			EventCollectorCore.init();
			fail("a second test init was taken");
		} catch (IllegalAccessError expected) {
		}
	}
}
