/*
 * Checks that a broadcast sent with the action com.bramevik.inshop.util.IAB reaches every
 * IabListener registered with IABReceiver. It arrives with the action extended by .iab and its
 * extras kept. A listener that has been removed gets nothing more. The listeners are method
 * references that collect each intent they receive into a list, which the asserts then count and
 * inspect.
 */
package com.bramevik.inshop.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** IABReceiver, as the manifest registers it: what it receives reaches its listeners. */
@RunWith(RobolectricTestRunner.class)
public class IabReceiverTest {
    @Test
    public void broadcastReachesEveryListenerUntilRemoved() {
        List<Intent> first = new ArrayList<>();
        List<Intent> second = new ArrayList<>();
        IabListener firstListener = first::add;
        IabListener secondListener = second::add;
        IABReceiver.addListener(firstListener);
        IABReceiver.addListener(secondListener);
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.bramevik.inshop.util.IAB").putExtra("rqId", "7"));
            // Robolectric delivers broadcasts through the main looper. Idling it runs the queued
            // delivery, so the lists are filled before the asserts read them.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, first.size());
            assertEquals(1, second.size());
            assertEquals("com.bramevik.inshop.util.IAB.iab", first.get(0).getAction());
            assertEquals("7", second.get(0).getStringExtra("rqId"));

            IABReceiver.removeListener(secondListener);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.bramevik.inshop.util.IAB"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, first.size());
            // The second broadcast carried no extras, and none are added on the way to the
            // listener.
            assertNull(first.get(1).getExtras());
            assertEquals(1, second.size());
        } finally {
            // Listeners are registered through static calls, so removing both here stops them from
            // receiving broadcasts in later tests, even when an assert above fails.
            IABReceiver.removeListener(firstListener);
            IABReceiver.removeListener(secondListener);
        }
    }
}
