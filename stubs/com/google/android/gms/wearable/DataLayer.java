// Part of the stand-in for Google Play services' Wearable data layer (not a class of the real
// library): the process-wide state behind Wearable.DataApi, MessageApi, NodeApi and CapabilityApi.
// The phone part and the watch part of this app live in one process, so one data-item store serves
// both, the paired node is a fixed id, and events are delivered to the app's listener services.
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class DataLayer {
    static final String ACTION_BIND_LISTENER = "com.google.android.gms.wearable.BIND_LISTENER";
    static final String EXTRA_EVENT_ID = "com.google.android.gms.wearable.EVENT_ID";
    static final String LOCAL_NODE_ID = "local-node";
    static final Node PAIRED_NODE = new Node("paired-node");

    // Data items by path.
    static final Map<String, DataItem> items = new LinkedHashMap<>();
    // Events (DataEventBuffer or MessageEvent) waiting for a listener service, by event id.
    static final Map<Long, Object> events = new ConcurrentHashMap<>();
    private static final AtomicLong nextEventId = new AtomicLong();
    // Registered capability listeners with their client and capability name.
    static final List<Object[]> capabilityListeners = new ArrayList<>();
    static volatile boolean nodeConnected = true;

    private DataLayer() {
    }

    static List<Node> connectedNodes() {
        return nodeConnected ? Collections.singletonList(PAIRED_NODE) : Collections.<Node>emptyList();
    }

    // The connected nodes advertising the capability: the paired node advertises the names in the
    // app's string-array resource android_wear_capabilities.
    static CapabilityInfo capability(Context context, String name) {
        Set<Node> nodes = new HashSet<>();
        Resources res = context.getResources();
        int id = res.getIdentifier("android_wear_capabilities", "array", context.getPackageName());
        if (nodeConnected && id != 0 && Arrays.asList(res.getStringArray(id)).contains(name)) {
            nodes.add(PAIRED_NODE);
        }
        return new CapabilityInfo(name, nodes);
    }

    static void setNodeConnected(boolean connected) {
        List<Object[]> listeners;
        synchronized (capabilityListeners) {
            if (nodeConnected == connected) return;
            nodeConnected = connected;
            listeners = new ArrayList<>(capabilityListeners);
        }
        for (Object[] l : listeners) {
            ((CapabilityApi.CapabilityListener) l[1]).onCapabilityChanged(
                    capability(((GoogleApiClient) l[0]).getContext(), (String) l[2]));
        }
    }

    // Starts each of the app's listener services (intent action BIND_LISTENER) with the event.
    static void deliver(Context context, Object event) {
        Intent query = new Intent(ACTION_BIND_LISTENER).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(query, 0)) {
            long id = nextEventId.incrementAndGet();
            events.put(id, event);
            context.startService(new Intent(ACTION_BIND_LISTENER)
                    .setClassName(info.serviceInfo.packageName, info.serviceInfo.name)
                    .putExtra(EXTRA_EVENT_ID, id));
        }
    }
}
