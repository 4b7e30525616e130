/*
 * Shows the chosen circles as logo chips with delete buttons, and has no header or footer.
 * setCircles keeps the caller's list and sets itemCount before refreshing. Each bound row loads
 * the circle's avatar into its logo and sends a delete tap to the listener as a DELETE news action
 * carrying that circle.
 */
package app.posts.create;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AppUtils;
import app.model2.Circle;
import app.news.list.HeaderFooterAdapter;
import app.news.list.NewsActionListener;

import java.util.ArrayList;
import java.util.List;

import app.outline.ToStringHelper;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.create_post.SingleSelectedCircleViewHolder;

public class SelectedCirclesAdapter extends HeaderFooterAdapter {
    /**
     * Held by reference, as passed to setCircles, not copied.
     */
    public List<Circle> circles = new ArrayList<>();
    public final NewsActionListener listener;

    public SelectedCirclesAdapter(NewsActionListener listener) {
        this.listener = listener;
        this.hasHeader = false;
        this.hasFooter = false;
    }

    public void setCircles(List<Circle> circles) {
        this.circles = circles;

        this.itemCount = this.circles.size();

        this.refreshData();
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int itemType) {
        View view = ToStringHelper.inflate(parent, R.layout.circles_single_selected_circle, parent, false);

        return new SingleSelectedCircleViewHolder(view);
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, final int position) {
        final SingleSelectedCircleViewHolder circleHolder = (SingleSelectedCircleViewHolder) holder;

        // The click listener is set again on every bind and uses the position captured at that
        // bind; the circle itself is read from circles when the tap happens.
        circleHolder.mDeleteButtonImageView.setOnClickListener(view -> {
            if (position != RecyclerView.NO_POSITION) {
                listener.onNewsAction(this.circles.get(position), NewsActionListener.NewsAction.DELETE);
            }
        });

        final Circle circle = this.circles.get(position);

        // The avatar URL is loaded into the logo view; the chip shows no other circle data.
        AppUtils.loadPostThumb(circleHolder.mLogoImageView, circle.getAvatarUrl(), 40f);
    }
}
