// Stand-in for the bidding adapter's signal provider contract.
package ads.bidding.adapter.core.common.signals;

import android.content.Context;

public interface SignalProvider {

    void collectSignals(Context context, String[] interstitialFormats, String[] rewardedFormats,
                        SignalCollectionListener listener);
}
