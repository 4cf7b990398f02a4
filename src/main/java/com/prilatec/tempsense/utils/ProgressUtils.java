package com.prilatec.tempsense.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs a job on its own thread behind a progress dialog; the dialog is closed through the given
 * handler when the job ends. May be called from any thread: the dialog is shown on the main one.
 */
public class ProgressUtils {

    public static void startBackgroundJob(final Activity activity, final String message,
                                          final Runnable job, final Handler handler) {
        final BackgroundJob backgroundJob = new BackgroundJob(activity, message, job, handler);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            backgroundJob.showDialog();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    backgroundJob.showDialog();
                }
            });
        }
        new Thread(backgroundJob).start();
    }

    private static class BackgroundJob implements Runnable {
        private final Activity mActivity;
        private final String mMessage;
        private final Runnable mJob;
        private final Handler mHandler;
        private ProgressDialog mDialog;

        BackgroundJob(Activity activity, String message, Runnable job, Handler handler) {
            mActivity = activity;
            mMessage = message;
            mJob = job;
            mHandler = handler;
        }

        void showDialog() {
            if (mActivity.isFinishing()) {
                return;
            }
            mDialog = new ProgressDialog(mActivity);
            mDialog.setMessage(mMessage);
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(false);
            mDialog.show();
        }

        private final Runnable mCleanupRunner = new Runnable() {
            @Override
            public void run() {
                // A destroyed activity has taken its windows with it.
                if (mDialog != null && mDialog.isShowing() && !mActivity.isDestroyed()) {
                    mDialog.dismiss();
                }
            }
        };

        @Override
        public void run() {
            try {
                mJob.run();
            } finally {
                mHandler.post(mCleanupRunner);
            }
        }
    }
}
