/*
 * Shows circles as logo-and-name rows without header or footer; tapping a row opens that circle's
 * profile and logs the entry, both tagged with the source string. The click handler is attached
 * once per holder and looks up its row at click time.
 */
package app.ui.profile;

import android.view.LayoutInflater;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;


import app.model2.Circle;
import app.analytics.AnalyticsTracker;
import app.news.list.HeaderFooterAdapter;

import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.circles.common.SingleCircleViewHolder;
import me.velvilio.velvilio.ui.circles.profile.CircleProfileActivity;

/**
 * CircleAdapter类继承自HeaderFooterAdapter，用于显示圈子列表
 */
public class CircleAdapter extends HeaderFooterAdapter {
    // 数据源圈子列表
    public List<Circle> circles;
    // 来源标识
    public final String source;

    /**
     * 构造函数
     * @param source 圈子列表的来源标识
     */
    public CircleAdapter(String source) {
        super();
        this.source = source;
        // Kept false, matching the header and footer creators below that return null.
        hasHeader = false;
        hasFooter = false;
    }

    /**
     * 获取指定位置的视图类型
     * @param position 位置
     * @return 视图类型
     */
    @Override
    public int getItemType(int position) {
        // All rows share one layout, so a single view type.
        return 0;
    }

    /**
     * 创建圈子项视图
     * @param parent 父视图
     * @param viewType 视图类型
     * @return 创建的视图持有者
     */
    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        SingleCircleViewHolder.LogoAndName holder = new SingleCircleViewHolder.LogoAndName(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.circles_single_circle_logo_and_name_60, parent, false));
        // Attached once when the holder is created, so it must read the current position on each
        // click instead of capturing one.
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            // NO_POSITION means the holder is no longer tied to a row, for example while its item
            // is being removed, so the tap is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The position indexes circles directly, as bindItem does; the circle is read again
            // for analytics after the screen is started.
            String circleId = circles.get(position).getObjectId();
            CircleProfileActivity.start(v.getContext(), circleId, 500, source, false);
            AnalyticsTracker.trackEnterCircleProfile(circles.get(position), 500, source);

        });
        return holder;
    }

    /**
     * 绑定圈子视图到视图持有者
     * @param holder 视图持有者
     * @param position 位置
     */
    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        ((SingleCircleViewHolder.LogoAndName)holder).bindCircle(circles.get(position));
    }

    /**
     * 创建头部视图
     * @param parent 父视图
     * @return 创建的头部视图持有者
     */
    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return null;
    }

    /**
     * 绑定头部视图到视图持有者
     * @param holder 视图持有者
     */
    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {

    }

    /**
     * 创建底部视图
     * @param parent 父视图
     * @return 创建的底部视图持有者
     */
    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        return null;
    }

    /**
     * 绑定底部视图到视图持有者
     * @param holder 视图持有者
     */
    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {

    }
}
