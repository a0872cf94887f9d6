// Stand-in for Google Play services' Wearable CapabilityInfo: the nodes advertising a capability.
package com.google.android.gms.wearable;

import java.util.Set;

public final class CapabilityInfo {
    private final String name;
    private final Set<Node> nodes;

    CapabilityInfo(String name, Set<Node> nodes) {
        this.name = name;
        this.nodes = nodes;
    }

    public Set<Node> getNodes() {
        return nodes;
    }

    @Override
    public String toString() {
        return "CapabilityInfo{" + name + ", " + nodes + "}";
    }
}
