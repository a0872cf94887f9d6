// Stand-in for Google Play services' Api token (com.google.android.gms.common.api.Api), as passed to
// GoogleApiClient.Builder.addApi; the in-process stand-in serves only Wearable.API.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
