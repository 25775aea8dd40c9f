package com.galteren.android.core.newdesign.events;

/**
 * The video reached its end.
 */
public class EcVideoEndEvent {
}
