package com.galteren.android.core.newdesign.events;

/**
 * The learn keyboard is dismissed.
 */
public class EcKeyboardDismissEvent {
}
