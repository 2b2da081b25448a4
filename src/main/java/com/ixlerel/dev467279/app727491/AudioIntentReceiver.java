/*
 * Receives broadcasts, but its onReceive body is empty, so nothing happens.
 */
package com.ixlerel.dev467279.app727491;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioIntentReceiver extends BroadcastReceiver {
	
	@Override
    public void onReceive(Context context, Intent intent) {
    }
	
}
