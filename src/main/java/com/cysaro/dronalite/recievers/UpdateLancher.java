/*
 * Starts a zip download through ZipDownloadService on any broadcast it receives, without
 * inspecting the intent's action or extras.
 */
package com.cysaro.dronalite.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysaro.dronalite.services.ZipDownloadService;

public class UpdateLancher extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ZipDownloadService.startZipDownload(context);
    }
}
