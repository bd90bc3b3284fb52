package com.renreto.situps;

import android.content.DialogInterface;

/**
 * Click listener that does nothing. The AlertDialog closes itself when the button is pressed.
 */
class DismissListener implements DialogInterface.OnClickListener {
    BackupRestore myThis;

    DismissListener(BackupRestore backupRestore) {
        this.myThis = backupRestore;
    }

    public void onClick(DialogInterface dlg, int sumthin) {
        // just for dismissing the dialog
    }
}
