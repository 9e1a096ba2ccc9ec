/*
 * Turns hardware media-button releases into package-prefixed broadcasts for the player. Next and
 * previous become NextAudio and PrevAudio. The headset hook sends PauseAudio or ResumeAudio
 * depending on the service's shared isPlaying flag, and only while the service is running. Key
 * presses other than releases, and all other keys, are ignored.
 */
package com.syvoza.player.amrdiab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Event", "Media button!");
        // In an ordered broadcast, this keeps lower-priority receivers from also handling the same
        // button event.
        abortBroadcast();
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Both a down and an up event arrive for each press, so acting only on the release handles
        // each press once.
        if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    context.sendBroadcast(new Intent(context.getPackageName()+".NextAudio"));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    context.sendBroadcast(new Intent(context.getPackageName() + ".PrevAudio"));
                    break;
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    // When no service is running there is nothing to pause or resume, so the hook
                    // is ignored.
                    if (MediaPlayerService.isService) {
                        if (MediaPlayerService.isPlaying) {
                            context.sendBroadcast(new Intent(context.getPackageName()+".PauseAudio"));
                        } else {
                            context.sendBroadcast(new Intent(context.getPackageName()+".ResumeAudio"));
                        }
                    }
                    break;
            }
        }
    }
}
