package com.welrovel.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * @brief Base activity handling common functionality for all the activities :-)
 */
public abstract class ActivityBase extends FragmentActivity {

    private FinishReceiver finishReceiver = new FinishReceiver();
    public static final IntentFilter finishFilter;

    static {
        finishFilter = new IntentFilter();
        finishFilter.addAction("com.welrovel.onair.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //register finish listener
        this.registerReceiver(finishReceiver, finishFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        /* Unregister so the receiver does not leak once the activity is destroyed.
         */
        this.unregisterReceiver(finishReceiver);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Receiver that finishes the activity when the finish-all broadcast arrives.
     *
     */
    public final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.welrovel.onair.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION")){
                ActivityBase.this.finish();
            }
        }
    }

}
