/*
 * Filters the circle picker as the user types. An empty query restores the activity's prepared
 * displayedItems. Any other query matches active circles from allCircles without regard to case,
 * listing name hits before category hits. The result is saved as filteredItems and shown with the
 * current selection. Submitting only hides the keyboard.
 */
package app.posts.create;

import android.text.TextUtils;
import android.widget.SearchView;

import app.helpers.AppUtils;
import app.model2.Circle;
import app.news.list.ItemRef;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.ui.create_post.SelectPostCirclesActivity;

public class SelectPostCirclesQueryListener implements SearchView.OnQueryTextListener {

    public final SelectPostCirclesActivity activity;

    public SelectPostCirclesQueryListener(SelectPostCirclesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        this.activity.searchView.hideKeyboard();

        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        this.activity.searchQuery = AppUtils.normalizeHashtag(this.activity.searchView.getQuery().toString()).trim();

        // A whitespace-only query trims to empty and takes this branch.
        if (TextUtils.isEmpty(this.activity.searchQuery)) {
            this.activity.circlesAdapter.setData(this.activity.displayedItems, this.activity.selectedCircleIds);
        } else {
            final List<Circle> allCircles = this.activity.allCircles;
            final String lowerCaseQuery = this.activity.searchQuery.toLowerCase();
            final List<ItemRef> nameMatches = new ArrayList<>();
            final List<ItemRef> descriptionMatches = new ArrayList<>();

            // Name matches are listed before description matches
            for (Circle circle : allCircles) {
                if (!AppUtils.isUserActive(circle)) {
                    continue;
                }

                if (!TextUtils.isEmpty(circle.getName()) && circle.getName().toLowerCase().contains(lowerCaseQuery)) {
                    // Any non-zero position makes SelectableCirclesAdapter draw the entry as a
                    // circle row instead of a section header.
                    nameMatches.add(new ItemRef(circle, 5));
                    // Skipping here keeps a circle that matches by both name and category from
                    // being listed twice.
                    continue;
                }

                // Example: for the query "art", a circle named "Smart Home" goes to the name list,
                // and a circle named "Painters" in category "Art" goes to this second list.
                if (!TextUtils.isEmpty(circle.getCategory()) && circle.getCategory().toLowerCase().contains(lowerCaseQuery)) {
                    descriptionMatches.add(new ItemRef(circle, 5));
                }
            }

            // Appending keeps name hits ahead of category hits; filtered results contain no
            // section header rows.
            nameMatches.addAll(descriptionMatches);

            this.activity.filteredItems = nameMatches;
            this.activity.circlesAdapter.setData(this.activity.filteredItems, this.activity.selectedCircleIds);
        }

        return true;
    }
}
