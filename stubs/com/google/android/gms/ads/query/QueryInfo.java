// Stand-in for the Google Mobile Ads query info: with no ad server here, generate makes a query
// string locally from the format and a per-request id, and answers on the main looper.
package com.google.android.gms.ads.query;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class QueryInfo {

    private static final AtomicLong nextRequestId = new AtomicLong(1);
    private static final Map<AdFormat, String> failures = new ConcurrentHashMap<>();

    private final String query;

    private QueryInfo(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public static void generate(Context context, final AdFormat format, AdRequest request,
                                final QueryInfoGenerationCallback callback) {
        final long requestId = nextRequestId.getAndIncrement();
        final String error = failures.get(format);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onFailure(error);
                } else {
                    callback.onSuccess(new QueryInfo(format.name() + "-query-" + requestId));
                }
            }
        });
    }

    /**
     * Test hook, set only by tests (nothing in the app calls it): from now on, requests for
     * format answer onFailure(error); a null error makes them succeed again.
     */
    public static void setFailureForTesting(AdFormat format, String error) {
        if (error == null) {
            failures.remove(format);
        } else {
            failures.put(format, error);
        }
    }
}
