/*
 * Sends broadcasts to the app's receivers and checks what each one leaves behind. The
 * install-referrer receiver logs Tracking_channels events under two analytics tags, the
 * outgoing-call receiver shows a toast, and the APPLOCKBAIDU action starts LockService.
 * broadcast() idles the main looper after sending, so receivers and their posted work finish
 * before the asserts.
 */
package com.quamevo.applockone.receiver;

import android.content.Intent;

import com.quamevo.applockone.AppTestBase;
import com.quamevo.applockone.service.LockService;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushReceiversTest extends AppTestBase {

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(app.getMainLooper()).idle();
    }

    /** The Tracking_channels events both analytics services got, in order. */
    private List<String> referrerEvents(Intent intent) {
        // Clears old logs so only this broadcast's events are gathered, the MobclickAgent tag's
        // lines before the StatService tag's.
        ShadowLog.clear();
        broadcast(intent.setAction("com.android.vending.INSTALL_REFERRER"));
        List<String> events = new ArrayList<>();
        for (String tag : new String[]{"MobclickAgent", "StatService"}) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                events.add(item.msg);
            }
        }
        return events;
    }

    private static List<String> eventsFor(String referrer) {
        // The expected pair is in collection order, so the first entry comes from the first tag
        // read and the second from the later one.
        List<String> events = new ArrayList<>();
        events.add("event Tracking_channels {Referrer=" + referrer + "}");
        events.add("event Tracking_channels Referrer x1 {Referrer=" + referrer + "}");
        return events;
    }

    @Test
    public void installReferrerIsSentToBothTrackers() {
        assertEquals(eventsFor("utm_source=store"),
                referrerEvents(new Intent().putExtra("referrer", "utm_source=store")));
    }

    @Test
    public void missingOrEmptyReferrerIsSentAsEmpty() {
        // An absent extra and an empty string are both reported as the word Empty.
        assertEquals(eventsFor("Empty"), referrerEvents(new Intent()));
        assertEquals(eventsFor("Empty"), referrerEvents(new Intent().putExtra("referrer", "")));
    }

    @Test
    public void outgoingCallShowsToastWithNumber() {
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550123"));

        // The toast text is the dialled number after a fixed prefix.
        assertEquals("ssssssss5550123", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appLockBroadcastStartsLockService() {
        // Cleared first, so the only queued service is the one this broadcast starts.
        shadowOf(app).clearStartedServices();

        broadcast(new Intent("APPLOCKBAIDU"));

        assertEquals(LockService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
