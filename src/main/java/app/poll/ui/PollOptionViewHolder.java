/*
 * View holders for a poll option row in two layouts. The base class finds the option text view
 * both layouts share. The before-vote subclass adds the selection checkbox. The after-vote
 * subclass finds the label, the current-user vote marker, the voter names, and the overall and
 * friend percentage bars with their texts.
 */
package app.poll.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import me.velvilio.velvilio.R;

public class PollOptionViewHolder extends RecyclerView.ViewHolder {

  public final TextView optionTextView;

  /**
   * Private, so only the nested subclasses can extend it.
   */
  private PollOptionViewHolder(View v) {
    super(v);
    this.optionTextView = v.findViewById(R.id.pollOptionTextView);
  }

  public static class PollOptionBeforeVoteViewHolder extends PollOptionViewHolder {

    public final ImageView optionCheckBox;

    public PollOptionBeforeVoteViewHolder(View v) {
      super(v);

      this.optionCheckBox = v.findViewById(R.id.pollOptionCheckBox);
    }
  }

  public static class PollOptionAfterVoteViewHolder extends PollOptionViewHolder {

    public final TextView optionLabelTextView;

    public final TextView currentUserVoteTextView;

    public final TextView visibleVotersTextView;

    public final RelativeLayout overallVotersWrapper;
    public final View overallVotersPercentageBarView;
    public final TextView overallVotersPercentageTextView;

    public final RelativeLayout friendsVotersWrapper;
    public final View friendsVotersPercentageBarView;
    public final TextView friendsVotersPercentageTextView;

    public PollOptionAfterVoteViewHolder(View v) {
      super(v);

      // This looks up the same id as the base class's optionTextView, so in the after-vote layout
      // both fields find the view with that id.
      this.optionLabelTextView = v.findViewById(R.id.pollOptionTextView);

      this.currentUserVoteTextView = v.findViewById(R.id.currentUserVoteTextView);

      this.visibleVotersTextView = v.findViewById(R.id.visibleVotersTextView);

      // PollAdapter hides a whole section through its wrapper and sizes the bar view's width from
      // the vote ratio.
      this.overallVotersWrapper = v.findViewById(R.id.overallVotersWrapper);
      this.overallVotersPercentageBarView = v.findViewById(R.id.overallVotersPercentageBarView);
      this.overallVotersPercentageTextView = v.findViewById(R.id.overallVotersPercentageTextView);

      this.friendsVotersWrapper = v.findViewById(R.id.friendsVotersWrapper);
      this.friendsVotersPercentageBarView = v.findViewById(R.id.friendsVotersPercentageBarView);
      this.friendsVotersPercentageTextView = v.findViewById(R.id.friendsVotersPercentageTextView);
    }
  }
}
