/* Stand-in for the Facebook SDK 3 error that a cancelled dialog completes with. */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
  public FacebookOperationCanceledException() {
    super("The user cancelled");
  }
}
