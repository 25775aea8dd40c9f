package com.galteren.android.core.newdesign.events;

/**
 * Show the small compare button.
 */
public class EcVideoStatusShowSmallCompareButtonEvent {
}
