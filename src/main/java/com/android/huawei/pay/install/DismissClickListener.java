/*
 * Button listener that closes the dialog and reports failure, whichever button was pressed, by
 * posting failWhat to resultHandler when one is set.
 */
package com.android.huawei.pay.install;

import android.content.DialogInterface;

public class DismissClickListener
  implements DialogInterface.OnClickListener
{
  final HuaweiPayInstall payInstall;

  public DismissClickListener(HuaweiPayInstall payInstall)
  {
    this.payInstall = payInstall;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    if (this.payInstall.resultHandler != null)
      this.payInstall.resultHandler.sendEmptyMessage(this.payInstall.failWhat);
  }
}
