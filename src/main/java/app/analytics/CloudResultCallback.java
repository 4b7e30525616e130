/*
 * Parse cloud-function callback that hands the function's result, cast to String, the error (if
 * any) and the request code given at construction to AnalyticsTracker.savePushDetailedStatus.
 */
package app.analytics;

import android.content.Context;

import com.parse.FunctionCallback;
import com.parse.ParseException;

public final class CloudResultCallback implements FunctionCallback<Object> {
  private final Context context;
  private final int requestCode;

  public CloudResultCallback(Context context, int requestCode) {
    this.context = context;
    this.requestCode = requestCode;
  }

  public final void handleResult(Object result, ParseException e) {
    AnalyticsTracker.savePushDetailedStatus(context, requestCode, (String) result, e);
  }

  @Override
  public final void done(Object result, ParseException error) {
    // done only delegates, so handleResult can also be called directly with the same arguments.
    handleResult((String) result, error);
  }
}
