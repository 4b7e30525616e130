/*
 * Thirteen screen identifiers, several of them with a separate screenshot variant.
 */
package app.helpers;

public enum ScreenType {
    WALLS,
    CIRCLES,
    CIRCLE_WALL_SCREENSHOT,
    USER_WALL_SCREENSHOT,
    SINGLE_POST_SCREENSHOT,
    CHAT_ROOM,
    CHAT_ROOM_SCREENSHOT,
    NEW_POST,
    NEW_CIRCLE,
    CIRCLE_PROFILE,
    CIRCLE_PROFILE_SCREENSHOT,
    USER_PROFILE,
    USER_PROFILE_SCREENSHOT,
}
