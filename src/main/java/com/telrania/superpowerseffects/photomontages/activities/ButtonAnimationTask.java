/*
 * Relays the activity's periodic timer tick to the UI thread so the activity can start its button
 * animation there.
 */
package com.telrania.superpowerseffects.photomontages.activities;

import java.util.TimerTask;

class ButtonAnimationTask extends TimerTask {

    final FinalView activity;

    ButtonAnimationTask(FinalView activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Timer tasks run on the Timer's own background thread, and views may only be animated
        // from the main thread, so the call is posted through runOnUiThread.
        activity.runOnUiThread(() -> {
            activity.updateAnim();

        });
    }
}
