package com.renreto.situps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the reminder alarm (request code 19823) and hands its "type" on to NotifyService.
 */
public class WakeupReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotifyService.startReminderWork(context, intent);
    }
}
