/*
 * Dialog button listener whose click handler does nothing, so pressing the button only closes the
 * dialog.
 */
package com.renreto.situps;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    BackupRestore backupRestore;

    DismissListener(BackupRestore backupRestore) {
        this.backupRestore = backupRestore;
    }

    public void onClick(DialogInterface dlg, int which) {
        // just for dismissing the dialog
    }
}
