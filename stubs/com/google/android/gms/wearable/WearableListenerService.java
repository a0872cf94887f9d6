// Stand-in for Google Play services' WearableListenerService. The data layer stand-in starts each
// of the app's services with action BIND_LISTENER and the extra EVENT_ID naming the waiting event;
// onStartCommand hands it to onDataChanged or onMessageReceived, then stops.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Object event = intent == null ? null
                : DataLayer.events.remove(intent.getLongExtra(DataLayer.EXTRA_EVENT_ID, -1));
        if (event instanceof DataEventBuffer) {
            onDataChanged((DataEventBuffer) event);
        } else if (event instanceof MessageEvent) {
            onMessageReceived((MessageEvent) event);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
