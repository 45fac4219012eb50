package unnamed;

import android.content.res.Resources;

import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.sdk.Division;

/**
 * The app's trading configuration, read from its resources: the addresses the feedback emails
 * go to (app feedback: to = getInstruments, cc = getTimeFrames; alert feedback: to =
 * getGranularities, cc = getPeriods), the website, the request timeout. The lists are the same
 * for every division.
 */
public final class TradingConfigProvider {
    private TradingConfigProvider() {
    }

    public static TradingConfig get() {
        final Resources res = BaseApplication.instance.getResources();
        return new TradingConfig() {
            @Override
            public String getApiKey() {
                return null;
            }

            @Override
            public String getBaseUrl() {
                return res.getString(R.string.web_pages_url);
            }

            @Override
            public String[] getGranularities(Division division) {
                return res.getStringArray(R.array.alerts_feedback_to);
            }

            @Override
            public String[] getTimeFrames(Division division) {
                return res.getStringArray(R.array.feedback_cc);
            }

            @Override
            public String[] getPeriods(Division division) {
                return res.getStringArray(R.array.alerts_feedback_cc);
            }

            @Override
            public int getTimeoutSeconds() {
                return res.getInteger(R.integer.request_timeout_seconds);
            }

            @Override
            public String[] getInstruments(Division division) {
                return res.getStringArray(R.array.feedback_to);
            }
        };
    }
}
