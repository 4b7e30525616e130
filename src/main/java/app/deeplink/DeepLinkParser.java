/*
 * Classifies a URL as a deep link and pulls out its path and tracking fields. The constructor
 * first asks AppUtils.isAppLink, and a URL that fails that check is typed NONE. Otherwise it tries
 * six string-resource prefixes in a fixed order. The first one followed by non-empty text sets the
 * type and hands that text to parseQueryParams, which fills path and the key fields. An app link
 * matching no prefix gets OTHER and a null path.
 */
package app.deeplink;

import android.content.Context;
import android.text.TextUtils;

import app.helpers.AppUtils;

import me.velvilio.velvilio.R;

public class DeepLinkParser {

	public enum DeepLinkType {
		NONE,

		USER,
		CIRCLE,
		USERS_BUNDLE,
		CIRCLES_BUNDLE,
		POST,

		OTHER
	}

	public DeepLinkType type;

	public String path;
	public String userId;
	public String trackingCode;

	public String utmSource;
	public String utmMedium;
	public String utmCampaign;

	public boolean fromTimeline;

	public DeepLinkParser()
	{

	}

	/**
	 * Returns everything after the first occurrence of the resource string, or null when it is
	 * absent; for a prefix of length 3 found at index 4, the result starts at index 7. A prefix at
	 * the very end yields an empty string, not null.
	 */
	public static String extractQueryValue(Context context, String url, int resourceId)
	{
		String prefix = context.getString(resourceId);
		int index = url.indexOf(prefix);
		return index == -1 ? null : url.substring(index + prefix.length());
	}

	public DeepLinkParser(Context context, String url)
	{
		if (url == null)
			url = "";

		if (AppUtils.isAppLink(url)) {
			String pathAndQuery;

			// Order matters: the first prefix found wins, so a URL holding several prefixes is
			// typed by the earliest check. Both the topic and the post prefixes produce POST.
			if ((pathAndQuery = extractQueryValue(context, url, R.string.KCPrefixDeepLinkUserQuery)) != null && !TextUtils.isEmpty(pathAndQuery)) {
				parseQueryParams(context, pathAndQuery);
				type = DeepLinkType.USER;
				return;
			}
			else if ((pathAndQuery = extractQueryValue(context, url, R.string.KCPrefixDeepLinkCircleQuery)) != null && !TextUtils.isEmpty(pathAndQuery)) {
				parseQueryParams(context, pathAndQuery);
				type = DeepLinkType.CIRCLE;
				return;
			}
			else if ((pathAndQuery = extractQueryValue(context, url, R.string.KCPrefixDeepLinkUsersBundleQuery)) != null && !TextUtils.isEmpty(pathAndQuery)) {
				parseQueryParams(context, pathAndQuery);
				type = DeepLinkType.USERS_BUNDLE;
				return;
			}
			else if ((pathAndQuery = extractQueryValue(context, url, R.string.KCPrefixDeepLinkCirclesBundleQuery)) != null && !TextUtils.isEmpty(pathAndQuery)) {
				parseQueryParams(context, pathAndQuery);
				type = DeepLinkType.CIRCLES_BUNDLE;
				return;
			}
			else if ((pathAndQuery = extractQueryValue(context, url, R.string.KCPrefixDeepLinkTopicQuery)) != null && !TextUtils.isEmpty(pathAndQuery)) {
				parseQueryParams(context, pathAndQuery);
				type = DeepLinkType.POST;
				return;
			}
			else if ((pathAndQuery = extractQueryValue(context, url, R.string.KCPrefixDeepLinkPostQuery)) != null && !TextUtils.isEmpty(pathAndQuery)) {
				parseQueryParams(context, pathAndQuery);
				type = DeepLinkType.POST;
				return;
			}
			else {
				type = DeepLinkType.OTHER;
			}
		}
		else {
			type = DeepLinkType.NONE;
		}

		// Reached only for NONE and OTHER, since every matched branch returns before this line.
		this.path = null;
	}

	public void parseQueryParams(Context context, String pathAndQuery) {
		if (pathAndQuery == null)
			return;

		// The part before the first '&' becomes path once trailing symbols are trimmed, e.g.
		// "ab12/?" gives "ab12"; trailing whitespace stays. The remaining parts are read as
		// key=value pairs.
		String[] components = pathAndQuery.split("&");
		// Exclude non-alphanumeric characters at the end of the string
		this.path = components[0].replaceAll("[^A-Za-z0-9\\s]+$", "");

		if (components.length > 1)
			for (int i = 1; i < components.length; i++) {
				// Only parts that split into exactly two pieces count, so "k=" and "k=a=b" are
				// skipped. Unknown keys are ignored, and a repeated key keeps its last value.
				String[] pair = components[i].split("=");
				if (pair.length == 2) {
					String key = pair[0];
					String value = pair[1];

					if (key.equals(context.getString(R.string.KCDeepLinkUserIdKey))) {
						userId = value;
					}
					else if (key.equals(context.getString(R.string.KCDeepLinkTrackingCodeKey))) {
						trackingCode = value;
					}
					else if (key.equals(context.getString(R.string.KCDeepLinkUTMSourceKey))) {
						utmSource = value;
					}
					else if (key.equals(context.getString(R.string.KCDeepLinkUTMMediumKey))) {
						utmMedium = value;
					}
					else if (key.equals(context.getString(R.string.KCDeepLinkUTMCampaignKey))) {
						utmCampaign = value;
					}
					else if (key.equals("from") && value.equals("timeline")) {
						// This is the only place fromTimeline is set, and nothing clears it.
						fromTimeline = true;
					}

				}
			}
	}

}
