package app.wechat.share;

/**
 * Immutable wrapper around one WeChatApi; WeChatManager keeps one as its share client.
 */
public class WeChatApiHolder {
    public final WeChatApi api;

    public WeChatApiHolder(WeChatApi api) {
        this.api = api;
    }
}
