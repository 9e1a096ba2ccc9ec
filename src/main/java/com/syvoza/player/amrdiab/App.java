/*
 * Runs once at application start: it registers MediaButtonReceiver to get hardware media button
 * events, then starts AppMetrica analytics with the key stored in the appmetrica string resource
 * and turns on automatic activity tracking.
 */
package com.syvoza.player.amrdiab;

import android.content.ComponentName;
import android.media.AudioManager;

import androidx.multidex.MultiDexApplication;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

public class App extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        AudioManager mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        // The receiver is passed as a ComponentName, so the system delivers button intents to that
        // class rather than to an object held here.
        ComponentName mRemoteControlResponder = new ComponentName(this, MediaButtonReceiver.class);

        mAudioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);

        // Creating an extended library configuration.
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(getString(R.string.appmetrica)).build();
        // Initializing the AppMetrica SDK.
        YandexMetrica.activate(getApplicationContext(), config);
        // Automatic tracking of user activity.
        YandexMetrica.enableActivityAutoTracking(this);
    }
}
