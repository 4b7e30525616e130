/*
 * Stand-in for Segment's Google Analytics integration
 * (com.segment.analytics.android.integrations.google.analytics), which is not served and whose
 * service is not reached from here. Its factory makes an integration that keeps the base class's
 * calls, which send nothing.
 */
package com.segment.analytics.android.integrations.google.analytics;

import com.segment.analytics.Analytics;
import com.segment.analytics.ValueMap;
import com.segment.analytics.integrations.Integration;

public class GoogleAnalyticsIntegration extends Integration<Void> {

    public static final Factory FACTORY = new Factory() {
        @Override
        public Integration<?> create(ValueMap settings, Analytics analytics) {
            return new GoogleAnalyticsIntegration();
        }

        @Override
        public String key() {
            return "Google Analytics";
        }
    };
}
