/*
 * Checks that the adapter base class sends each row position to its header, item or footer hook. A
 * subclass returns a labelled holder from each create hook and logs each bind hook it reaches. The
 * test walks every position below getItemCount, creates a holder from the view type reported for
 * that position, and binds the same position. With a header, a footer and two items it expects
 * four rows, and bindItem receives positions shifted back past the header.
 */
package app.news.list;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The lists' header and footer rows: each row gets its own holder and binding, items shifted past the header. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HeaderFooterAdapterTest {

    /**
     * The label names the create hook that built this holder, so the test can read back which path
     * a view type took; the View is there because ViewHolder rejects a null item view.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final String kind;

        Holder(String kind) {
            super(new View(RuntimeEnvironment.getApplication()));
            this.kind = kind;
        }
    }

    static class Adapter extends HeaderFooterAdapter {
        /**
         * Bind calls in the order they happen; item entries carry the position the base class
         * hands to bindItem, which is what reveals the header offset.
         */
        final List<String> bound = new ArrayList<>();

        public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
            return new Holder("header");
        }

        public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
            return new Holder("footer");
        }

        public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return new Holder("item");
        }

        public void bindHeader(RecyclerView.ViewHolder holder) {
            bound.add("header");
        }

        public void bindFooter(RecyclerView.ViewHolder holder) {
            bound.add("footer");
        }

        public void bindItem(RecyclerView.ViewHolder holder, int position) {
            bound.add("item " + position);
        }

        /**
         * Every item has type 0, so both item rows share one view type.
         */
        public int getItemType(int position) {
            return 0;
        }
    }

    @Test
    public void headerAndFooterRowsGetTheirOwnHoldersAndBindings() {
        Adapter adapter = new Adapter();
        // The flags and count are set directly before the adapter is queried; with 2 items the
        // expected rows are header, item, item, footer.
        adapter.hasHeader = true;
        adapter.hasFooter = true;
        adapter.itemCount = 2;
        ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());

        List<String> created = new ArrayList<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            created.add(((Holder) adapter.onCreateViewHolder(parent, adapter.getItemViewType(position))).kind);
            // A null holder works here because no bind hook reads it, so this checks only that the
            // base class picks the hook from the position alone.
            adapter.onBindViewHolder(null, position);
        }

        assertEquals(List.of("header", "item", "item", "footer"), created);
        // "item 0" and "item 1" come from adapter positions 1 and 2, showing one is subtracted for
        // the header; position 3 reaches bindFooter.
        assertEquals(List.of("header", "item 0", "item 1", "footer"), adapter.bound);
    }
}
