/*
 * Both install and uninstall go through waitForResult, which registers a receiver for a per-call
 * action, gives the request an IntentSender that broadcasts that action, then blocks on the
 * Outcome latch for up to five minutes. install first streams the APK file into a new full-install
 * session and also registers Outcome as a session callback, so whichever reports first, the status
 * broadcast or the callback, decides the result. The receiver and the session callback both run on
 * the main looper, so calling from the main thread blocks them and the call returns false after
 * the timeout. An IOException or SecurityException while preparing the session also yields false.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dorvovan.common.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Installs and uninstalls apps through the system package installer and blocks the calling
 * (worker) thread until the installer reports the outcome.
 */
class AppInstaller {

    /**
     * Base action; each request appends its own counter, so concurrent waits never share a
     * receiver or a PendingIntent.
     */
    private static final String ACTION_RESULT = "com.dorvovan.oaf.smartpos.apiv3.APP_OPERATE_RESULT";
    /**
     * Bound on one wait, including any time the confirmation screen stays open; on expiry, success
     * is still false.
     */
    private static final long RESULT_TIMEOUT_MINUTES = 5;
    /**
     * Shared across calls and starting at 0, so incrementAndGet makes the first request 1, giving
     * the action suffix ".1" and request code 1, and the second ".2" and 2.
     */
    private static final AtomicInteger requestCodes = new AtomicInteger();

    private AppInstaller() {
    }

    static boolean install(Context context, String apkPath) {
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        PackageInstaller.Session session = null;
        Outcome outcome = null;
        try {
            int sessionId = installer.createSession(
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            session = installer.openSession(sessionId);
            File apk = new File(apkPath);
            InputStream in = new FileInputStream(apk);
            // The session gets a single entry named base.apk, declared with the file's length.
            OutputStream out = session.openWrite("base.apk", 0, apk.length());
            byte[] buffer = new byte[64 * 1024];
            int n;
            // read returns -1 at end of file, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Flushes the written bytes into the session before the stream is closed and the
            // session committed.
            session.fsync(out);
            out.close();
            in.close();
            outcome = new Outcome(sessionId);
            // The callback runs on the main looper and reports sessions by id, so a result can
            // arrive here as well as through the broadcast.
            installer.registerSessionCallback(outcome, new Handler(Looper.getMainLooper()));
            // Final copy so the anonymous Request can commit the session once the IntentSender
            // exists.
            final PackageInstaller.Session committed = session;
            return waitForResult(context, outcome, new Request() {
                @Override
                public void send(IntentSender sender) {
                    committed.commit(sender);
                }
            });
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs whether the commit succeeded, timed out or an exception was thrown, so the
            // callback and session never outlive the call.
            if (outcome != null) {
                installer.unregisterSessionCallback(outcome);
            }
            if (session != null) {
                session.close();
            }
        }
    }

    static boolean uninstall(Context context, final String packageName) {
        final PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        // This Outcome is never registered as a session callback, so only the status broadcast can
        // finish it and its id is never compared.
        return waitForResult(context, new Outcome(-1), new Request() {
            @Override
            public void send(IntentSender sender) {
                installer.uninstall(packageName, sender);
            }
        });
    }

    /**
     * Deferred action that starts the operation once waitForResult has built the status
     * IntentSender.
     */
    private interface Request {
        void send(IntentSender sender);
    }

    /** The outcome of one request: from the installer's status broadcast or its session callback. */
    private static class Outcome extends PackageInstaller.SessionCallback {
        final CountDownLatch done = new CountDownLatch(1);
        final int sessionId;
        volatile boolean success;

        Outcome(int sessionId) {
            this.sessionId = sessionId;
        }

        /**
         * Only the first report counts: once the latch reaches zero, later reports from the other
         * channel are ignored.
         */
        synchronized void finish(boolean ok) {
            if (done.getCount() > 0) {
                success = ok;
                done.countDown();
            }
        }

        @Override
        public void onFinished(int id, boolean ok) {
            // The callback sees every session of the installer, so events for other ids are
            // dropped.
            if (id == sessionId) {
                finish(ok);
            }
        }

        @Override
        public void onCreated(int id) {
        }

        @Override
        public void onBadgingChanged(int id) {
        }

        @Override
        public void onActiveChanged(int id, boolean active) {
        }

        @Override
        public void onProgressChanged(int id, float progress) {
        }
    }

    /**
     * Sends the request with a status broadcast of its own and waits for the outcome. When the
     * installer asks the user to confirm, its confirmation screen is shown and the wait goes on.
     */
    private static boolean waitForResult(Context context, final Outcome outcome, Request request) {
        // The application context keeps the receiver and the confirmation activity independent of
        // the caller's lifetime; starting an activity from it needs FLAG_ACTIVITY_NEW_TASK.
        final Context app = context.getApplicationContext();
        int requestCode = requestCodes.incrementAndGet();
        String action = ACTION_RESULT + "." + requestCode;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Broadcasts that carry no status are ignored and leave the wait running.
                if (!intent.hasExtra(PackageInstaller.EXTRA_STATUS)) {
                    return;
                }
                int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                LogUtils.debug("installer status {} {}", status, intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
                Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                // A pending user action launches the confirmation screen and leaves the latch
                // open; any other status ends the wait, true only for STATUS_SUCCESS, and a
                // pending status without a confirmation intent counts as false.
                if (status == PackageInstaller.STATUS_PENDING_USER_ACTION && confirm != null) {
                    app.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    outcome.finish(status == PackageInstaller.STATUS_SUCCESS);
                }
            }
        };
        IntentFilter filter = new IntentFilter(action);
        // From API 33 the not-exported flag stops other apps from sending this action to the
        // receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
        try {
            // the installer adds the status extras, so the intent must stay mutable
            PendingIntent pendingIntent = PendingIntent.getBroadcast(app, requestCode,
                    new Intent(action).setPackage(app.getPackageName()),
                    PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0));
            request.send(pendingIntent.getIntentSender());
            // The await result is not checked: on timeout, success simply stays false.
            outcome.done.await(RESULT_TIMEOUT_MINUTES, TimeUnit.MINUTES);
        } catch (InterruptedException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Unregistered in every case, so broadcasts arriving after a timeout are not
            // delivered.
            app.unregisterReceiver(receiver);
        }
        return outcome.success;
    }
}
