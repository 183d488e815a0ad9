/*
 * Sender states and queue markers; ordinals match each getValue() here.
 */
package com.elvano.yad.core;

public enum EventSenderStatus {
	IDLE(0), START(1), PAUSE(2), FINISH(3), RESTORE(4);

	private int nValue;

	EventSenderStatus(int value) {
		this.nValue = value;
	}

	public int getValue() {
		return this.nValue;
	}
}
