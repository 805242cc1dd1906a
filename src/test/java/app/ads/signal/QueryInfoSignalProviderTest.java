/*
 * Tests QueryInfoSignalProvider under Robolectric. One collection with three format keys must
 * answer the listener exactly once, with a JSON object holding one entry per key. A per-format
 * failure hook on QueryInfo makes the rewarded format fail, and the test checks that this shows as
 * a JSON null for that key rather than as a failed collection. Listener results collect in two
 * lists per test instance.
 */
package app.ads.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.query.QueryInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ads.bidding.adapter.core.common.signals.SignalCollectionListener;

@RunWith(RobolectricTestRunner.class)
public class QueryInfoSignalProviderTest {
    private final List<String> collected = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();

    @After
    public void resetFailureHook() {
        // The hook is set through a static call, so it is cleared after each test to keep a forced
        // failure out of later tests.
        QueryInfo.setFailureForTesting(AdFormat.REWARDED, null);
    }

    /** Runs one collection for two interstitial formats and one rewarded format. */
    private JSONObject collect() throws Exception {
        // A fresh registry per call, so entries from another collection cannot appear in the
        // result.
        new QueryInfoSignalProvider(new SignalRegistry()).collectSignals(RuntimeEnvironment.getApplication(),
                new String[] {"inter_a", "inter_b"}, new String[] {"rewarded_a"},
                new SignalCollectionListener() {
                    @Override
                    public void onSignalsCollected(String signals) {
                        collected.add(signals);
                    }

                    @Override
                    public void onSignalsCollectionFailed(String error) {
                        failures.add(error);
                    }
                });
        // Idling the main looper runs any work the collection queued there before the counts are
        // checked.
        ShadowLooper.idleMainLooper();
        // Exactly one success call is expected, even with three formats and one of them failing.
        assertEquals(1, collected.size());
        assertTrue(failures.isEmpty());
        return new JSONObject(collected.get(0));
    }

    @Test
    public void collectsOneSignalPerFormatInOneCall() throws Exception {
        JSONObject signals = collect();
        // Three keys, two interstitial and one rewarded, with none dropped or added.
        assertEquals(3, signals.length());
        for (String key : new String[] {"inter_a", "inter_b", "rewarded_a"}) {
            assertFalse(key, signals.isNull(key));
            assertFalse(key, signals.getString(key).isEmpty());
        }
    }

    @Test
    public void failedFormatIsReportedWithoutSignal() throws Exception {
        // Only the REWARDED format is made to fail; the two interstitial keys must still carry
        // signals.
        QueryInfo.setFailureForTesting(AdFormat.REWARDED, "no signal for rewarded");
        JSONObject signals = collect();
        assertTrue(signals.has("rewarded_a"));
        // has together with isNull requires the key to be present with a JSON null, which tells a
        // failed format apart from a missing one.
        assertTrue(signals.isNull("rewarded_a"));
        assertFalse(signals.isNull("inter_a"));
        assertFalse(signals.isNull("inter_b"));
    }
}
