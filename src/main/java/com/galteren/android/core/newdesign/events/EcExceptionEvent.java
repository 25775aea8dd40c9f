/*
 * Wraps the EcException of a failed load so it can travel on EventBus. EcDialogDetailActivity
 * posts one when loading a dialog fails.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.EcException;

/**
 * A load failed.
 */
public class EcExceptionEvent {

	private final EcException exception;

	public EcExceptionEvent(EcException exception) {
		this.exception = exception;
	}

	public EcException getException() {
		return exception;
	}
}
