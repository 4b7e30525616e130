/*
 * Item offset rules for RecyclerView lists. They cover a grid that spreads a fixed spacing evenly
 * across columns, a grid variant with a full-width first row, plain horizontal and vertical gaps
 * between neighbours, and a horizontal variant that also draws a divider in each gap. The outer
 * class adds nothing itself and serves as the base of the horizontal and vertical gap classes.
 * Spacing is given in dp and converted to pixels once, at construction.
 */
package app.news.list;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AppUtils;

public class NewsItemDecoration extends RecyclerView.ItemDecoration {
    public static class FirstRowSpacingDecoration extends GridSpacingDecoration {
        /**
         * Stored as 1 or 0 so it can be used directly as the position shift.
         */
        public final int includeTop;

        public FirstRowSpacingDecoration(boolean includeTop, int columns, float spacingDp) {
            super(columns, spacingDp);

            this.includeTop = includeTop ? 1 : 0;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);

            // With includeTop set, position 0 spans the full width with no side or top offset and
            // only a bottom gap. For the other rows with 2 columns, positions 1 and 2 become
            // columns 0 and 1 of the first grid row and get top spacing, and position 3 starts the
            // next row.
            if (includeTop > 0 && position == 0) {
                outRect.top = 0;
                outRect.bottom = spacing;

                outRect.left = 0;
                outRect.right = 0;
            } else {
                // Other rows pass -includeTop as the offset added to the position before the column
                // and top-edge checks.
                super.applyOffsets(outRect, position, -includeTop);
            }
        }
    }

    public static class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        public final int columns;
        public final int spacing;

        public GridSpacingDecoration(int columns, float spacingDp) {
            this.columns = columns;
            this.spacing = AppUtils.dpToPx(spacingDp);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            applyOffsets(outRect, parent.getChildAdapterPosition(view), 0);
        }

        public void applyOffsets(Rect outRect, int position, int offset) {
            // Example with 3 columns and 30 px spacing: column 0 gets left 30 and right 10, column
            // 1 gets left 20 and right 20, and column 2 gets left 10 and right 30. Each inner gap
            // therefore totals 30 px, and both outer edges get the full 30.
            int column = (position + offset) % columns; // item column

            outRect.left = spacing - column * spacing / columns;
            outRect.right = (column + 1) * spacing / columns;

            // Only the first row gets top spacing, while every row gets bottom spacing, so rows
            // are separated by a single gap.
            if (position + offset < columns) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        }
    }

    public static class HorizontalSpacingDecoration extends NewsItemDecoration {
        public final int spacing;
        public final boolean includeFirst;
        public final boolean includeLast;

        public HorizontalSpacingDecoration(float dp) {
            this.spacing = AppUtils.dpToPx(dp);
            this.includeFirst = false;
            this.includeLast = false;
        }

        public HorizontalSpacingDecoration(float dp, boolean includeFirst, boolean includeLast) {
            this.spacing = AppUtils.dpToPx(dp);
            this.includeFirst = includeFirst;
            this.includeLast = includeLast;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // With 5 rows and no flags, positions 1 to 4 get a left gap, so every pair of
            // neighbours is separated. includeFirst also removes the gap before position 1, and
            // includeLast removes the gap before the last position.
            int position = parent.getChildAdapterPosition(view);
            int count = parent.getAdapter().getItemCount();

            int first = includeFirst ? 1 : 0;
            int last = count - (includeLast ? 2 : 1);

            if (position > first && position <= last) {
                outRect.left = spacing;
            }
        }
    }

    public static class VerticalSpacingDecoration extends NewsItemDecoration {
        public final int spacing;
        public final boolean includeFirst;
        public final boolean includeLast;

        public VerticalSpacingDecoration(float dp) {
            this.spacing = AppUtils.dpToPx(dp);
            this.includeFirst = false;
            this.includeLast = false;
        }

        public VerticalSpacingDecoration(float dp, boolean includeFirst, boolean includeLast) {
            this.spacing = AppUtils.dpToPx(dp);
            this.includeFirst = includeFirst;
            this.includeLast = includeLast;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int count = parent.getAdapter().getItemCount();

            int first = includeFirst ? 1 : 0;
            int last = count - (includeLast ? 2 : 1);

            // Same position rule as the horizontal version, applied as a top gap.
            if (position > first && position <= last) {
                outRect.top = spacing;
            }
        }
    }

    public static class DividerDecoration extends HorizontalSpacingDecoration {
        public final int dividerThickness;
        public final int verticalInset;
        public final int dividerColor;

        public DividerDecoration(float dp, boolean includeFirst, boolean includeLast,
                                 float dividerThicknessDp, float verticalInsetDp, int dividerColor) {
            super(dp, includeFirst, includeLast);
            this.dividerThickness = AppUtils.dpToPx(dividerThicknessDp);
            this.verticalInset = AppUtils.dpToPx(verticalInsetDp);
            this.dividerColor = dividerColor;
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(canvas, parent, state);

            // Each divider spans the list height inside its padding, shortened by the inset at
            // both ends.
            int top = parent.getPaddingTop() + verticalInset;
            int bottom = parent.getHeight() - parent.getPaddingBottom() - verticalInset;

            Paint paint = new Paint();
            paint.setColor(dividerColor);
            paint.setStrokeWidth(dividerThickness);

            int childCount = parent.getChildCount();
            // The loop stops before the last visible child, so one bar is drawn for each adjacent
            // pair on screen and none follows the last child.
            for (int i = 0; i < childCount - 1; ++i) {
                View child = parent.getChildAt(i);
                ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Divider is centred in the spacing to the right of each child
                int left = child.getRight() + params.rightMargin + spacing / 2 - dividerThickness / 2;

                // With 16 px spacing and a 2 px divider, the bar runs from 7 px to 9 px past the
                // child's right margin, centred in the gap.
                canvas.drawRect(left, top, left + dividerThickness, bottom, paint);
            }
        }
    }
}
