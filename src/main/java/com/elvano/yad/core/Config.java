/*
 * SDK-wide settings: version, batch size, retry limits and the delay after a failed send.
 */
package com.elvano.yad.core;

import android.os.Build;

public class Config {
	public static final String SDK_VERSION = "1.0.0";

	// 每个请求最多携带的事件数
	public static final int MAX_BUNDLE_DATA_SIZE = 10;

	// 服务端拒绝的请求，发送出错达到此次数后丢弃
	public static final int DROPREQUEST_ERRORSENTCOUNT = 3;

	// 网络出错后，暂停发送的时长（秒）
	public static final long BADNETWORK_RESEND_DELAY = 30;

	public static void sleepAfterSendError() throws InterruptedException {
		Thread.sleep(BADNETWORK_RESEND_DELAY * 1000);
	}

	/**
	 * Throws outside a test environment; Robolectric reports its fingerprint as "robolectric".
	 */
	public static void ensureTesting() {
		if (!"robolectric".equals(Build.FINGERPRINT))
			throw new IllegalStateException("Not in a test environment!");
	}
}
