/*
 * Key listener that treats the back key as a cancel: it dismisses the dialog and posts the
 * installer's failWhat code when resultHandler is set.
 */
package com.android.huawei.pay.install;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class BackKeyListener
  implements DialogInterface.OnKeyListener
{
  final HuaweiPayInstall payInstall;

  public BackKeyListener(HuaweiPayInstall payInstall)
  {
    this.payInstall = payInstall;
  }

  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    boolean bool = false;
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
    {
      dialog.dismiss();
      if (this.payInstall.resultHandler != null)
        this.payInstall.resultHandler.sendEmptyMessage(this.payInstall.failWhat);
      bool = true;
    }
    // Returning true consumes the back key; other keys fall through to default handling.
    return bool;
  }
}
