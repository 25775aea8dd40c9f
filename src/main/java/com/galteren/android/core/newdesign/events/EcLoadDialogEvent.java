package com.galteren.android.core.newdesign.events;

/**
 * The player starts loading the dialog.
 */
public class EcLoadDialogEvent {
}
