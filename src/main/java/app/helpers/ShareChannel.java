/*
 * Four sharing channels: a direct link, a QR code and two WeChat targets.
 */
package app.helpers;

public enum ShareChannel {
    DIRECT_LINK,
    QR_CODE,
    WECHAT_CHAT,
    WECHAT_MOMENTS,
}
