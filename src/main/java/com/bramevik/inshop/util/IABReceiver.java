/*
 * Relays received broadcasts inside the process. Each incoming intent is copied into a new one
 * whose action has ".iab" appended and that carries the same extras, and it is handed to every
 * registered IabListener. An action "a.b" reaches listeners as "a.b.iab". The listener list is
 * static and shared by all receiver instances, and adding, removing and dispatching all
 * synchronize on one lock.
 */
package com.bramevik.inshop.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class IABReceiver extends BroadcastReceiver {
    private static List<IabListener> listeners = new ArrayList<>();
    private static final Object lock = new Object();

    static void addListener(IabListener listener) {
        synchronized (lock) {
            listeners.add(listener);
        }
    }

    /**
     * Runs every listener while holding the lock, so calls from other threads to addListener or
     * removeListener wait until the dispatch ends.
     */
    private static void dispatchToListeners(Intent intent) {
        synchronized (lock) {
            for (IabListener listener : listeners)
                listener.onIntent(intent);
        }
    }

    static void removeListener(IabListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The relayed intent gets only an action and extras, with no component set.
        Intent outgoingIntent = new Intent();
        outgoingIntent.setAction(intent.getAction() + ".iab");

        Bundle extras = intent.getExtras();
        if (extras != null) {
            outgoingIntent.putExtras(extras);
        }

        dispatchToListeners(outgoingIntent);
    }
}
