package com.galteren.android.core.newdesign.events;

/**
 * Hide the learn keyboard.
 */
public class EcKeyboardHideEvent {
}
