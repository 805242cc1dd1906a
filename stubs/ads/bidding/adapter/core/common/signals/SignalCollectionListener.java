// Stand-in for the bidding adapter's signal collection listener.
package ads.bidding.adapter.core.common.signals;

public interface SignalCollectionListener {

    void onSignalsCollected(String signals);

    void onSignalsCollectionFailed(String error);
}
