/*
 * Parse object for the KCPollVote class that exposes its "voter" pointer, cast to AppUser, and its
 * "votes" list of poll options.
 */
package app.chat.invite;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.List;

@ParseClassName("KCPollVote")
public class KCPollVote extends ParseObject {
    public KCPollVote() {
        super("_Automatic");
    }

    public AppUser getVoter() {
        return (AppUser)this.getParseObject("voter");
    }

    public List<KCPollOption> getVotes() {
        return this.getList("votes");
    }
}
