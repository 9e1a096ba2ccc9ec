/*
 * Turns the action of a tapped notification button into the matching internal audio broadcast,
 * with each action name prefixed by the package name. Play toggles by reading
 * MediaPlayerService.isPlaying: it sends pause while audio plays and resume otherwise. Actions
 * that match none of the four are ignored.
 */
package com.syvoza.player.amrdiab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(context.getPackageName() + ".ACTION_PLAY")) {
            if (MediaPlayerService.isPlaying) {
                context.sendBroadcast(new Intent(context.getPackageName() + ".PauseAudio"));
            } else {
                context.sendBroadcast(new Intent(context.getPackageName() + ".ResumeAudio"));
            }
        } else if (intent.getAction().equals(context.getPackageName() + ".ACTION_PREVIOUS")) {
            context.sendBroadcast(new Intent(context.getPackageName() + ".PrevAudio"));
        } else if (intent.getAction().equals(context.getPackageName() + ".ACTION_NEXT")) {
            context.sendBroadcast(new Intent(context.getPackageName() + ".NextAudio"));
        } else if (intent.getAction().equals(context.getPackageName() + ".ACTION_STOP")) {
            context.sendBroadcast(new Intent(context.getPackageName() + ".StopAudio"));
        }
    }
}
