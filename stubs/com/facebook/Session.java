/*
 * Stand-in for the Facebook SDK 3 session, as a sign-in stand-in: no account is signed in until one
 * is given with signIn. With one, a session opens at once; without one, it fails to open. Either
 * way the callback is called before openActiveSession returns.
 */
package com.facebook;

import android.app.Activity;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Session {
  public interface StatusCallback {
    void call(Session session, SessionState state, Exception exception);
  }

  static GraphUser account;
  static List<GraphUser> friends = new ArrayList<GraphUser>();
  private static Session activeSession;
  private SessionState state;

  /**
   * Gives the stand-in the account that signs in, and its friends; a null account signs in none,
   * and null friends make the friends request fail, as a network error would.
   */
  public static void signIn(GraphUser account, List<GraphUser> friends) {
    Session.account = account;
    Session.friends = friends;
  }

  public static Session getActiveSession() {
    return activeSession;
  }

  public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
    Session session = new Session();
    session.state = account != null ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED;
    activeSession = session;
    callback.call(session, session.state, session.isOpened() ? null : new FacebookException("No account is signed in"));
    return session;
  }

  public boolean isOpened() {
    return state == SessionState.OPENED;
  }

  public void closeAndClearTokenInformation() {
    state = SessionState.CLOSED;
  }

  public void close() {
    state = SessionState.CLOSED;
  }
}
