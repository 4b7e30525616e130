/*
 * Holder type whose only constructor passes a null item view to RecyclerView.ViewHolder; it
 * declares no fields.
 */
package me.velvilio.velvilio.ui.posts.common.news;

import androidx.recyclerview.widget.RecyclerView;

public class NewsOnWallsSingleNewsViewHolder extends RecyclerView.ViewHolder {

    protected NewsOnWallsSingleNewsViewHolder() {
        super(null);
    }
}
