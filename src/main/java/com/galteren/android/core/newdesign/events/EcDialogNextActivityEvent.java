package com.galteren.android.core.newdesign.events;

/**
 * Asks for the next mode of the dialog.
 */
public class EcDialogNextActivityEvent {
}
