package com.galteren.android.core.data;

/**
 * Result of a background load: the value, or the exception that stopped it.
 */
public class EcResult<T, E> {

	private final T result;
	private final E exception;

	public EcResult(T result) {
		this(result, null);
	}

	public EcResult(T result, E exception) {
		this.result = result;
		this.exception = exception;
	}

	public T getResult() {
		return result;
	}

	public E getException() {
		return exception;
	}
}
