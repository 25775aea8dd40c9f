package com.galteren.android.core.data;

/**
 * Checked exception of the core's content, progress and player code. The code tells the caller
 * what went wrong (an HTTP 401 sends the player back to token validation).
 */
public class EcException extends Exception {

	private static final long serialVersionUID = 1L;

	public enum Code {
		ASSERT,
		UNHANDLED,
		NETWORK,
		HTTP_ERROR,
		HTTP_404_NOT_FOUND,
		HTTP_401_INVALID_ACCESS_TOKEN,
		HTTP_401_NO_AUTHENTICATION_CHALLENGES,
		HTTP_401_NO_TOKEN,
		PARSE
	}

	private final Code code;

	public EcException(Code code, String message) {
		super(message);
		this.code = code;
	}

	public EcException(Code code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public Code getCode() {
		return code;
	}
}
