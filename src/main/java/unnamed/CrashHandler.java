package unnamed;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

/**
 * Restarts the app after a crash: the uncaught-exception handler that MplCoreActivity installs when
 * the SDK's auto-restart is on. The crash is logged, the launcher screen is scheduled to open a
 * second later in a fresh task, and the crashed process ends.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final long RESTART_DELAY_MS = 1000;

    private final Context context;

    public CrashHandler(Activity activity) {
        // The application outlives the screen that installed the handler.
        this.context = activity.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("CrashHandler", "Uncaught exception on " + thread.getName() + ", restarting", throwable);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent restart = PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarms != null) {
                alarms.set(AlarmManager.RTC, System.currentTimeMillis() + RESTART_DELAY_MS, restart);
            }
        }
        Process.killProcess(Process.myPid());
        System.exit(10);
    }
}
