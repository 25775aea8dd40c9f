package com.galteren.android.core.newdesign.events;

/**
 * Show the close caption picker.
 */
public class EcVideoStatusShowCloseCaptionEvent {
}
