/*
 * Stand-in for Segment's Mixpanel integration (com.segment.analytics.android.integrations.mixpanel), which is not served and whose service is not
 * reached from here. Its factory makes an integration that keeps the base class's calls, which
 * send nothing.
 */
package com.segment.analytics.android.integrations.mixpanel;

import com.segment.analytics.Analytics;
import com.segment.analytics.ValueMap;
import com.segment.analytics.integrations.Integration;

public class MixpanelIntegration extends Integration<Void> {

    public static final Factory FACTORY = new Factory() {
        @Override
        public Integration<?> create(ValueMap settings, Analytics analytics) {
            return new MixpanelIntegration();
        }

        @Override
        public String key() {
            return "Mixpanel";
        }
    };
}
