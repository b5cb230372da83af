package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for play-services-appindexing's AppIndex (not served by a registry): only the API key
 * that a GoogleApiClient is built with.
 */
public final class AppIndex {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppIndex.API", null, new Api.zzc<>());
}
