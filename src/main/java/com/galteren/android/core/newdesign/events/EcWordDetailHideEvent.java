package com.galteren.android.core.newdesign.events;

/**
 * Hide the word detail.
 */
public class EcWordDetailHideEvent {
}
