package com.galteren.android.core.data;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the learner's session token with the core's server. The host app signs the learner in,
 * so the session starts valid; a 401 from the server makes it invalid. Screens that need the
 * token wait on it through a TokenStateChangeListener.
 */
public class EcSessionManager {

	public enum TOKEN_STATE {
		VALID, VALIDATING, INVALID
	}

	public interface TokenStateChangeListener {
		void tokenStateChanged(TOKEN_STATE newState);
	}

	private static EcSessionManager instance;

	private TOKEN_STATE tokenState = TOKEN_STATE.VALID;
	private final List<TokenStateChangeListener> listeners = new ArrayList<TokenStateChangeListener>();

	public static synchronized EcSessionManager getInstance() {
		if (instance == null) {
			instance = new EcSessionManager();
		}
		return instance;
	}

	public synchronized TOKEN_STATE getTokenState() {
		return tokenState;
	}

	/**
	 * Returns true when the token is in one of the two states, so the caller can go on now.
	 * Otherwise registers the listener (once) and returns false.
	 */
	public synchronized boolean registerTokenStateChangeListenerIfNot(TOKEN_STATE state1, TOKEN_STATE state2,
			TokenStateChangeListener listener) {
		if (tokenState == state1 || tokenState == state2) {
			return true;
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		return false;
	}

	public synchronized void unregisterTokenStateChangeListener(TokenStateChangeListener listener) {
		listeners.remove(listener);
	}

	public void setTokenState(TOKEN_STATE newState) {
		List<TokenStateChangeListener> toNotify;
		synchronized (this) {
			if (tokenState == newState) {
				return;
			}
			tokenState = newState;
			toNotify = new ArrayList<TokenStateChangeListener>(listeners);
		}
		for (TokenStateChangeListener listener : toNotify) {
			listener.tokenStateChanged(newState);
		}
	}
}
