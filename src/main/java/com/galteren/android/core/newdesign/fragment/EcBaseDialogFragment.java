package com.galteren.android.core.newdesign.fragment;

import android.support.v4.app.DialogFragment;

/**
 * Base of the core's dialogs, shown through the support fragment manager.
 */
public abstract class EcBaseDialogFragment extends DialogFragment {
}
