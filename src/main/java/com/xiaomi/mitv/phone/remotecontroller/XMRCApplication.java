package com.xiaomi.mitv.phone.remotecontroller;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import co.ralderia.sensy.SdkLifecycleManager;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.data.EpisodeDetails;
import co.ralderia.sensy.reminders.ReminderManager;
import com.xiaomi.mitv.phone.remotecontroller.voice.VoiceController;

/** The application: keeps the instance the app's classes reach and starts what the app needs. */
public class XMRCApplication extends Application {
    private static XMRCApplication instance;

    /** Whether voice control is on for this run. */
    public boolean voiceEnabled = true;

    public static XMRCApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        InitManager.initApplication();
        VoiceController.getInstance(); // the system voice assistant's skill: its client binds the assistant's service
        if (AppConfig.isIndia()) {
            SensySDK.init(this, new SdkLifecycleManager() {
                @Override
                public void reminderTriggered(EpisodeDetails details) {
                    ReminderManager.showReminder(details);
                }
            });
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(InitIrAndCacheRunnable.create(this));
        AsyncTask.THREAD_POOL_EXECUTOR.execute(InitAssistantRunnable.create(this));
        Looper.myQueue().addIdleHandler(LaunchCheckIdleHandler.create(this));
    }

    @Override
    public void onTerminate() {
        ReleaseServicesRunnable.create(this).run();
        super.onTerminate();
    }
}
