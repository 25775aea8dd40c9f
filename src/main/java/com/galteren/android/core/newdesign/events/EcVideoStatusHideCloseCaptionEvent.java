package com.galteren.android.core.newdesign.events;

/**
 * The close caption picker closed.
 */
public class EcVideoStatusHideCloseCaptionEvent {
}
