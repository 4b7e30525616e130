/*
 * Adds chained setters to Segment's Traits that store a user's friend, starred-circle and
 * joined-circle counts under fixed display keys, each returning this.
 */
package app.analytics;

import com.segment.analytics.Traits;

public class CircleTraits extends Traits {

    public CircleTraits friendCount(int friendCount) {
        putValue("Number of Friends", friendCount);
        return this;
    }

    public CircleTraits starredCircleCount(int starredCircleCount) {
        putValue("Number Of Starred Circles", starredCircleCount);
        return this;
    }

    public CircleTraits joinedCircleCount(int joinedCircleCount) {
        putValue("Number Of Joined Circles", joinedCircleCount);
        return this;
    }
}
