/*
 * Constants naming a scan or link source; they carry no behavior.
 */
package app.deeplink;

public enum ScanSource {
	NONE,

	QR_CODE_FROM_CAMERA,
	QR_CODE_FROM_ALBUM,
	QR_CODE_FROM_LONG_PRESS,

	EXTERNAL_LINK,
	INTERNAL_LINK
}
