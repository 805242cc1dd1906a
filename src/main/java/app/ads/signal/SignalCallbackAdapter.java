/*
 * Receives the result of one QueryInfo generation. Success stores the query string in the
 * SignalEntry and failure stores the error message. Both then call leave() once on the shared
 * SignalBatch, after storing.
 */
package app.ads.signal;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import ads.bidding.adapter.core.common.SignalBatch;

public class SignalCallbackAdapter extends QueryInfoGenerationCallback {
    private SignalBatch batch;
    private SignalEntry entry;

    public SignalCallbackAdapter(SignalEntry signalEntry, SignalBatch signalBatch) {
        this.batch = signalBatch;
        this.entry = signalEntry;
    }

    @Override
    public void onSuccess(QueryInfo queryInfo) {
        entry.setSignal(queryInfo.getQuery());
        batch.leave();
    }

    @Override
    public void onFailure(String error) {
        entry.setError(error);
        batch.leave();
    }
}
