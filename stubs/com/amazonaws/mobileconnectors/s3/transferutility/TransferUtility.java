package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the S3 transfer utility (no S3 server here). The "server side" is a folder per
 * bucket under context.getFilesDir()/s3/, each object a file at s3/<bucket>/<key>. Each transfer
 * copies a file on its own background thread and reports to its TransferObserver, which calls
 * the listener on the main thread: IN_PROGRESS, then one progress report and COMPLETED, or
 * onError and FAILED when the source is missing or the copy fails.
 */
public class TransferUtility {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final File root;

    private TransferUtility(Builder builder) {
        root = new File(builder.context.getFilesDir(), "s3");
    }

    public static Builder builder() {
        return new Builder();
    }

    public TransferObserver upload(String bucket, String key, File file) {
        return start(file, new File(new File(root, bucket), key));
    }

    public TransferObserver download(String bucket, String key, File file) {
        return start(new File(new File(root, bucket), key), file);
    }

    private TransferObserver start(final File from, final File to) {
        final TransferObserver observer = new TransferObserver(NEXT_ID.getAndIncrement());
        new Thread(new Runnable() {
            @Override
            public void run() {
                observer.report(TransferState.IN_PROGRESS, 0, 0, null);
                try {
                    long size = copy(from, to);
                    observer.report(TransferState.COMPLETED, size, size, null);
                } catch (IOException e) {
                    observer.report(TransferState.FAILED, 0, 0, e);
                }
            }
        }).start();
        return observer;
    }

    private static long copy(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        // Written beside the target and moved in whole, so a reader sees the old or the new object.
        Path part = Files.createTempFile(to.getParentFile().toPath(), to.getName(), ".part");
        try {
            Files.copy(from.toPath(), part, StandardCopyOption.REPLACE_EXISTING);
            long size = Files.size(part);
            Files.move(part, to.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            return size;
        } finally {
            Files.deleteIfExists(part);
        }
    }

    public static class Builder {
        private Context context;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder awsConfiguration(AWSConfiguration configuration) {
            return this;
        }

        public Builder s3Client(AmazonS3Client s3Client) {
            return this;
        }

        public TransferUtility build() {
            return new TransferUtility(this);
        }
    }
}
