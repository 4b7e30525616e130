package app.poll.ui;

/**
 * What a poll screen can show: nothing yet, the options to vote on, or the votes counted overall,
 * among friends and me, or both. The value doubles as the option rows' view type, so it stays
 * clear of the header and footer types (-1 and -2).
 */
public enum PollDataState {
    DATA_UNAVAILABLE(0),
    NOT_VOTED(1),
    OVERALL_VOTES(2),
    FRIENDS_AND_ME_VOTES(3),
    COMPLETE_VOTES(4);

    private final int value;

    PollDataState(int value) {
        this.value = value;
    }

    public static int getValue(PollDataState state) {
        return state.value;
    }

    /**
     * The state whose value is given; null when none has it.
     */
    public static PollDataState fromValue(int value) {
        for (PollDataState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return null;
    }
}
