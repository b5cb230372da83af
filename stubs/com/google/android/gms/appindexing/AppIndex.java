package com.google.android.gms.appindexing;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

/**
 * Stand-in for play-services-appindexing's AppIndex (not served by a registry): the API a
 * GoogleApiClient is built with; its client never connects to an indexing service, none runs here.
 */
public final class AppIndex {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppIndex.API", new Api.zza<Client, Api.ApiOptions.NoOptions>() {
        @Override
        public Client zza(Context context, Looper looper, zzf settings, Api.ApiOptions.NoOptions options,
                          GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failed) {
            return new Client();
        }
    }, new Api.zzc<Client>());

    static final class Client implements Api.zzb {
        public void zza(GoogleApiClient.zza connectionCallback) {
        }

        public void disconnect() {
        }

        public boolean isConnected() {
            return false;
        }

        public void zza(zzp accountAccessor, Set<Scope> scopes) {
        }

        public boolean zzmE() {
            return false;
        }

        public boolean zznb() {
            return false;
        }

        public Intent zznc() {
            return null;
        }

        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        public IBinder zzoT() {
            return null;
        }
    }
}
