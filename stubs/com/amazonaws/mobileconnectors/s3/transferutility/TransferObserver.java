package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the S3 transfer observer (AWS SDK not served here). Every report reaches the
 * listener on the main thread. A listener set after the transfer ended still gets the final state.
 */
public class TransferObserver {
    private final int id;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TransferListener listener;
    private TransferState state;
    private Exception error;

    TransferObserver(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public synchronized void setTransferListener(final TransferListener transferListener) {
        listener = transferListener;
        final TransferState finalState = state;
        final Exception finalError = error;
        if (finalState == TransferState.COMPLETED || finalState == TransferState.FAILED) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (finalError != null) {
                        transferListener.onError(id, finalError);
                    }
                    transferListener.onStateChanged(id, finalState);
                }
            });
        }
    }

    /** Called from the transfer thread; the report is posted to the main thread. */
    void report(final TransferState newState, final long bytesCurrent, final long bytesTotal, final Exception ex) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TransferListener l;
                synchronized (TransferObserver.this) {
                    state = newState;
                    error = ex;
                    l = listener;
                }
                if (l == null) {
                    return;
                }
                if (newState == TransferState.COMPLETED) {
                    l.onProgressChanged(id, bytesCurrent, bytesTotal);
                }
                if (ex != null) {
                    l.onError(id, ex);
                }
                l.onStateChanged(id, newState);
            }
        });
    }
}
