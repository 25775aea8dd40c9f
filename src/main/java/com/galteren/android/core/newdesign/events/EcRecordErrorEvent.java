package com.galteren.android.core.newdesign.events;

/**
 * Recording failed.
 */
public class EcRecordErrorEvent {
}
