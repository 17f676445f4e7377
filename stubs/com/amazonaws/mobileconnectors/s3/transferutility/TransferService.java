package com.amazonaws.mobileconnectors.s3.transferutility;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the S3 transfer service (AWS SDK not served here): the stand-in TransferUtility
 * runs its transfers on its own threads, so this service only has to exist.
 */
public class TransferService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
