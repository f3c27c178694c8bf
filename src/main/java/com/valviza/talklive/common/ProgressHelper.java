package com.valviza.talklive.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Keeps a single static dialog, so only the most recent one shown can be dismissed.
 */
public class ProgressHelper {
  private static ProgressDialog dialog;

  public static void toggleProgress(Context context, boolean state, String message) {
    if (state) {
      // Each show replaces the reference, and any earlier dialog is no longer tracked.
      dialog = ProgressDialog.show(context, "", message);
    } else {
      // Hiding when nothing was shown, or when the dialog is already gone, does nothing.
      if (dialog != null) {
        if (dialog.isShowing()) {
          dialog.dismiss();
        }
      }
    }
  }
}
