/*
 * Stand-in for the Facebook SDK 3 web dialog: a plain dialog that shows the action and its message.
 * Send completes with the params; Cancel completes with FacebookOperationCanceledException.
 */
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends AlertDialog {
  public interface OnCompleteListener {
    void onComplete(Bundle values, FacebookException error);
  }

  WebDialog(Context context, String action, final Bundle params, final OnCompleteListener listener) {
    super(context);
    setTitle(action);
    setMessage(params.getString("message", ""));
    setButton(BUTTON_POSITIVE, "Send", new OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        listener.onComplete(params, null);
      }
    });
    setButton(BUTTON_NEGATIVE, "Cancel", new OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        listener.onComplete(null, new FacebookOperationCanceledException());
      }
    });
  }

  public static class Builder {
    private final Context context;
    private final String action;
    private final Bundle params;
    private OnCompleteListener listener;

    /**
     * The session is ignored in this stub, whereas the SDK's builder takes the app id and access
     * token from it.
     */
    public Builder(Context context, Session session, String action, Bundle params) {
      this.context = context;
      this.action = action;
      this.params = params;
    }

    public Builder setOnCompleteListener(OnCompleteListener listener) {
      this.listener = listener;
      return this;
    }

    public WebDialog build() {
      return new WebDialog(context, action, params, listener);
    }
  }
}
