/*
 * Copies the app's database and preferences file into a backup folder on shared storage, or
 * restores both from files the user picks. onCreate reads the isBackingUp extra, and
 * checkPermissionAndStart either runs backupData on a worker thread or shows the restore warning.
 * Below Android R it first requests write-storage permission and resumes in onPermissionResult.
 * The backup thread reports each outcome through main-looper posts that toast and finish the
 * activity. Restore chains two document pickers: the database is overwritten first, then the
 * preferences picker opens, and only a successful preferences copy finishes the activity.
 */
package com.renreto.situps;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import util.WindowInsetsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BackupRestore extends AppCompatActivity {

    /**
     * Appended to the shared-storage root below Android R, or to the public Documents folder on R
     * and later. The same path is rebuilt in backupData, ensureBackupFolder and launchPicker, so
     * all three must stay in step.
     */
    private final String backupFolderPath = "/Sampleworks Sit Ups" + "/Backup";

    // Backup file names
    private final String databaseBackupName = "Database_Sampleworks_SitUps.db";
    private final String preferencesBackupName = "Preferences_Sampleworks_SitUps.xml";

    // Data file paths, set in onCreate from this app's own data directory
    private String databasePath;
    /**
     * Backup reads these live files and restore writes over them directly.
     */
    private String preferencesPath;

    /**
     * Set from the isBackingUp extra in onCreate; false, which is also the value when the extra is
     * absent, means restore.
     */
    private boolean backingUp = false;
    /**
     * Written by ensureBackupFolder and read right after it on the backup thread; launchPicker
     * calls ensureBackupFolder but never reads this flag.
     */
    private boolean folderReady;

    /**
     * Registered as a field initializer so registration happens before the activity starts, as
     * AndroidX requires; the callback receives whether the permission was granted.
     */
    private final ActivityResultLauncher<String> storagePermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                onPermissionResult(isGranted);
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_restore);
        // getDatabasePath resolves the name against the app's databases directory.
        databasePath = getDatabasePath(SitUpsDatabase.NAME).getPath();
        // Fixed file name inside the app's shared_prefs directory.
        preferencesPath = getApplicationInfo().dataDir + "/shared_prefs/qA1sa2.xml";

        WindowInsetsHelper windowInsetsHelper = new WindowInsetsHelper();
        windowInsetsHelper.applyInsets(this,findViewById(R.id.layBackupRestore));
        windowInsetsHelper.setupSystemBars(this);

        backingUp = getIntent().getBooleanExtra("isBackingUp", false);
        // Must run after the paths are set, since on Android R and later it can start the backup
        // at once.
        checkPermissionAndStart();
    }

    /**
     * On Android R and later no runtime permission is requested and the chosen action starts
     * immediately; older versions need WRITE_EXTERNAL_STORAGE granted first.
     */
    private void checkPermissionAndStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (backingUp) {
                backupData();
            } else {
                showRestoreWarning();
            }
        } else {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // After an earlier denial, a dialog that can't be closed by touching outside
                // explains the need and then sends the request; otherwise the request goes out
                // directly. Either way the answer arrives in onPermissionResult.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.permission_STORAGE_rationale_title));
                    builder.setMessage(getResources().getString(R.string.permission_STORAGE_rationale));
                    builder.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            } else if (backingUp) {
                backupData();
            } else {
                showRestoreWarning();
            }
        }
    }

    // Performs a backup on a separate thread
    private void backupData() {
        // File I/O runs off the main thread; every outcome is reported by posting to the main
        // looper.
        Thread backupThread = new Thread() {
            public void run() {
                // On folder failure no stream is opened and only the folder error is shown.
                ensureBackupFolder();
                if (folderReady) {
                    try {
                        // Open input streams of the data files that are copied to the backup files
                        Uri databaseUri = Uri.fromFile(new File(databasePath));
                        // Inputs open before any output file is created, so a missing data file
                        // throws here and leaves no empty backup files behind.
                        InputStream inDb = getContentResolver().openInputStream(databaseUri);
                        Uri preferencesUri = Uri.fromFile(new File(preferencesPath));
                        InputStream inPrefs = getContentResolver().openInputStream(preferencesUri);

                        // Establish backup directory
                        File dir;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + backupFolderPath);
                        } else {
                            dir = new File(Environment.getExternalStorageDirectory() + backupFolderPath);
                        }

                        // Current date/time prefixes the backup file names to keep previous backups.
                        Calendar now = Calendar.getInstance(Locale.GERMANY);
                        // The pattern yields year-month-day-hour-minute-second plus an underscore.
                        // Two backups within the same second get the same names, and the second
                        // truncates and overwrites the first.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                        String backupPrefix = sdf.format(new Date(now.getTimeInMillis())) + "_";

                        // Set backup file names and open streams
                        File databaseBackup = new File(dir, backupPrefix + databaseBackupName);
                        File preferencesBackup = new File(dir, backupPrefix + preferencesBackupName);
                        FileOutputStream outDb = new FileOutputStream(databaseBackup);
                        FileOutputStream outPrefs = new FileOutputStream(preferencesBackup);

                        // Copy the database file, then the preferences file. Both copies run and
                        // close their streams; success is shown only when both succeeded.
                        if (copyStream(inDb, outDb) & copyStream(inPrefs, outPrefs))
                            showExportSuccess(dir.getAbsolutePath());
                        else
                            showFailure(true, new IOException(getResources().getString(R.string.FailedBackup)));

                    } catch (Exception e) {
                        // Reached for a missing data file, an output that can't be created, or an
                        // IOException thrown when copyStream closes a stream.
                        showFailure(true, e);
                    }
                }
                else {
                    showFolderError();
                }
            }
        };
        backupThread.start();
    }

    // Copies the input to the output and closes both streams; returns false if copying failed
    static boolean copyStream(InputStream in, OutputStream out) throws IOException {
        // Reads in 1024-byte chunks until read returns -1 at end of stream. An empty input writes
        // nothing and still returns true.
        try {
            byte bytes[] = new byte[1024];
            int len = 0;
            while ((len = in.read(bytes)) > 0) {
                out.write(bytes, 0, len);
            }
            // The finally block still closes both streams before this value is returned; if a
            // close throws, that IOException replaces the result and reaches the caller.
            return true;
        } catch (Exception e) {
            // copying failed, reported after the streams are closed
        } finally {
            // The nested finally closes the output even when closing the input throws.
            try {
                if (in != null) {
                    in.close();
                }
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
        return false;
    }

    private void ensureBackupFolder() {
        File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + backupFolderPath);
        } else {
            dir = new File(Environment.getExternalStorageDirectory() + backupFolderPath);
        }
        // True when the folder already exists or mkdirs created it along with any missing parents.
        folderReady = (dir.exists()) || dir.mkdirs();
    }

    private void showFolderError() {
        try {
            // Called from the backup thread, so the toast and finish are posted to the main
            // looper, where UI calls must run.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BackupRestore.this, getResources().getString(R.string.errorCreatingFolder), Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showExportSuccess(final String path) {
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // path is the absolute backup folder, not a single file.
                    Toast.makeText(BackupRestore.this, getResources().getString(R.string.Exported) + " " + path, Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isBackup selects the backup or restore text, and the exception's toString is appended as the
     * cause. Every caller here passes true.
     */
    private void showFailure(final boolean isBackup, final Exception ex) {
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (isBackup)
                        Toast.makeText(BackupRestore.this, getResources().getString(R.string.FailedBackup) + " - " + ex, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(BackupRestore.this, getResources().getString(R.string.FailedRestore) + " - " + ex, Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onPermissionResult(Boolean granted) {
        if (granted) {
            if (backingUp) {
                backupData();
            } else {
                showRestoreWarning();
            }
        } else {
            // Denial shows a dialog whose OK button only closes it, leaving the activity open with
            // nothing started.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.no_STORAGE_permission));
            builder.setMessage(getResources().getString(R.string.can_not_work_without_STORAGE));
            builder.setPositiveButton(getResources().getString(R.string.OK), new DismissListener(this));
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    private void showRestoreWarning() {
        // There is no cancel button; OK starts the restore at the database picker, and closing the
        // dialog any other way starts nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(BackupRestore.this);
        builder.setIcon(R.mipmap.ic_warning_black_24dp);
        builder.setTitle(getResources().getString(R.string.restore));
        builder.setMessage(getResources().getString(R.string.restore_text2));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                launchPicker(1);
            }
        });
        builder.show();
    }

    // Launchers for the file pickers; they restore the picked backup files
    ActivityResultLauncher<Intent> restoreDatabaseLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult activityResult) {
                    // A cancelled picker returns another code and nothing happens. Because the
                    // database is written before the preferences are picked, cancelling the second
                    // picker leaves the restored database with the current preferences.
                    if (activityResult.getResultCode() == Activity.RESULT_OK) {
                        Intent resultData = activityResult.getData();
                        try {
                            // A null result intent makes this throw; the catch below turns that
                            // into the restore-failure toast.
                            Uri pickedUri = resultData.getData();
                            InputStream inputDb = getContentResolver().openInputStream(pickedUri);
                            File outDb = new File(databasePath);
                            // Opening the output truncates the live database file at once, so only
                            // what copyStream wrote before a failure remains.
                            OutputStream outFileDb = new FileOutputStream(outDb);
                            // Success chains straight to the preferences picker; failure toasts
                            // and keeps the activity open.
                            if (copyStream(inputDb, outFileDb))
                                launchPicker(2);
                            else
                                Toast.makeText(BackupRestore.this, getResources().getString(R.string.FailedRestore), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Toast.makeText(BackupRestore.this, getResources().getString(R.string.FailedRestore) + " - " + e, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

    ActivityResultLauncher<Intent> restorePreferencesLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult activityResult) {
                    if (activityResult.getResultCode() == Activity.RESULT_OK) {
                        Intent resultData = activityResult.getData();
                        try {
                            Uri pickedUri = resultData.getData();
                            InputStream inputPrefs = getContentResolver().openInputStream(pickedUri);
                            File outPrefs = new File(preferencesPath);
                            OutputStream outFilePrefs = new FileOutputStream(outPrefs);
                            // As with the database, a failed copy is reported and the activity
                            // stays open.
                            if (copyStream(inputPrefs, outFilePrefs)) {
                                // This is the only restore branch that finishes the activity.
                                Toast.makeText(BackupRestore.this, getResources().getString(R.string.Restored_user_data), Toast.LENGTH_LONG).show();
                                finish();
                            } else
                                Toast.makeText(BackupRestore.this, getResources().getString(R.string.FailedRestore), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Toast.makeText(BackupRestore.this, getResources().getString(R.string.FailedRestore) + " - " + e, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

    private void launchPicker(int picker)
    {
        // Creates the backup folder if it is missing; the outcome isn't checked, so the picker
        // opens either way.
        ensureBackupFolder();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The folder path is parsed into a Uri and set together with a MIME type, because
            // setData alone would clear the type.
            uri = Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + backupFolderPath);
        } else {
            uri = Uri.parse(Environment.getExternalStorageDirectory() + backupFolderPath);
        }
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // 1 opens the database picker filtered to binary files; any other value opens the
        // preferences picker filtered to XML.
        if (picker == 1) {
            intent.setDataAndType(uri, "application/octet-stream");
            restoreDatabaseLauncher.launch(intent);
        } else {
            intent.setDataAndType(uri, "text/xml");
            restorePreferencesLauncher.launch(intent);
        }
    }

}
