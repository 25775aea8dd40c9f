package com.galteren.android.core.newdesign.events;

/**
 * The learn keyboard is shown.
 */
public class EcKeyboardShowEvent {
}
