/*
 * Shows a screen with a circle's avatar and a score view that is shifted to the right according to
 * the circle's score, then records an analytics event. It closes at once when no loaded circle can
 * be found for the "circleId" extra that start puts in the intent.
 */
package me.velvilio.velvilio.ui.circles.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.model2.Circle;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.ui.base.BaseActivity;

import me.velvilio.velvilio.R;

public class CircleConnectivenessScoreActivity extends BaseActivity.ToolbarActivity {
    public Circle circle;

    /**
     * Packs the launch arguments under the keys that onCreate reads back. An empty or null
     * sourceId is left out, so onCreate then reads null for it.
     */
    public static void start(Context ownerActivity,
                             String circleId,
                             int source,
                             String sourceId) {
        Intent intent = new Intent(ownerActivity, CircleConnectivenessScoreActivity.class);
        intent.putExtra("circleId", circleId);
        intent.putExtra("source", source);
        if (!TextUtils.isEmpty(sourceId)) {
            intent.putExtra("sourceId", sourceId);
        }
        ownerActivity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String circleId = getIntent().getStringExtra("circleId");
        if (!TextUtils.isEmpty(circleId)) {
            circle = AppUtils.findCircleById(circleId, null);
        }

        // Closes before any layout is set when the id is missing or the stored circle is not
        // loaded, so the rest of onCreate can dereference circle freely.
        if (!AppUtils.isCircleLoaded(circle)) {
            finish();
            return;
        }

        // When the caller gave no "source" extra, 100 is used.
        int source = getIntent().getIntExtra("source", 100);
        String sourceId = getIntent().getStringExtra("sourceId");

        setContentView(R.layout.activity_circle_connectiveness_score);
        initToolbar();
        setTitleRes(R.string._CircleConnectivenessScore_PageTitle);

        ImageView circleLogoImageView = findViewById(R.id.circleLogoImageView);
        View circleConnectivenessScoreView = findViewById(R.id.circleConnectivenessScoreView);

        AppUtils.loadPostThumb(circleLogoImageView, circle.getAvatarUrl(), 80.0F);

        // Shift the score view horizontally in proportion to the circle's score.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The screen width is turned into dp, reduced by 32 dp and passed back through
        // AppUtils.dpToPx to get the usable width.
        int widthInPixels = AppUtils.dpToPx(metrics.widthPixels / metrics.density - 32.0F);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) circleConnectivenessScoreView.getLayoutParams();
        // Maps the score linearly onto a fraction of that width: -1 gives 0, 0 gives 0.5 and 1
        // gives 1. For example, with widthInPixels 1000, a view width of 100 and a score of 0, the
        // margin is floor(0.5 × 1000 − 100) = 400. A score of −1 clamps to 0, and the margin from
        // the layout is then left as it was.
        double ratio = (circle.getScore() + 1.0) / 2.0;
        int leftMargin = (int) Math.floor(Math.max(ratio * widthInPixels - marginLayoutParams.width, 0.0));
        if (leftMargin > 0) {
            marginLayoutParams.leftMargin = leftMargin;
        }

        AnalyticsTracker.trackCircleConnectivenessScore(circle, source, sourceId);
    }
}
