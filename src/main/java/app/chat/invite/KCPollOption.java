/*
 * Parse object for the KCPollOption class. create() builds one holding its text and a vote count
 * of zero, and the Member methods read those two fields back: text as the role and the count as
 * the join order.
 */
package app.chat.invite;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import app.model2.Member;

@ParseClassName("KCPollOption")
public class KCPollOption extends ParseObject implements Member {
    public static KCPollOption create(String text) {
        KCPollOption _this = (KCPollOption)ParseObject.create(KCPollOption.class);

        _this.put("text", text);
        Integer count = 0;
        _this.put("overallVotesCount", count);

        return _this;
    }

    public KCPollOption() {
        // Passing "_Automatic" makes Parse take the class name from the @ParseClassName
        // annotation.
        super("_Automatic");
    }

    // Member

    @Override
    public String getRole() {
        return this.getString("text");
    }

    @Override
    public int getJoinOrder() {
        return this.getInt("overallVotesCount");
    }
}
