// Stand-in for the analytics SDK (an analytics service, not served): the builder keeps the log
// settings and build() only logs that the agent was started.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private FlurryAgent() {}

    public static final class Builder {
        private boolean logEnabled;
        private int logLevel = Log.WARN;

        public Builder withDataSaleOptOut(boolean optOut) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withIncludeBackgroundSessionsInMetrics(boolean include) {
            return this;
        }

        public Builder withLogLevel(int level) {
            logLevel = level;
            return this;
        }

        public Builder withPerformanceMetrics(int metrics) {
            return this;
        }

        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        /**
         * Only logs, and only if enabled; Flurry's build starts its agent with the settings above,
         * which this stub drops.
         */
        public void build(Context context, String key) {
            if (logEnabled) {
                Log.println(logLevel, "FlurryAgent", "analytics stand-in started for " + context.getPackageName());
            }
        }
    }
}
