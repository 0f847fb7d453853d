/*
 * Stand-in for the Facebook SDK 3 Graph request: it answers from the account given to the Session
 * stand-in, and executeAsync delivers the answer on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Request {
  public interface GraphUserCallback {
    void onCompleted(GraphUser user, Response response);
  }

  public interface GraphUserListCallback {
    void onCompleted(List<GraphUser> users, Response response);
  }

  private final Runnable answer;

  private Request(Runnable answer) {
    this.answer = answer;
  }

  public static Request newMeRequest(final Session session, final GraphUserCallback callback) {
    return new Request(new Runnable() {
      public void run() {
        callback.onCompleted(session.isOpened() ? Session.account : null, new Response());
      }
    });
  }

  public static Request newMyFriendsRequest(final Session session, final GraphUserListCallback callback) {
    return new Request(new Runnable() {
      public void run() {
        callback.onCompleted(session.isOpened() ? Session.friends : new ArrayList<GraphUser>(), new Response());
      }
    });
  }

  /** The stand-in answers with every field it has, whatever fields are asked for. */
  public void setParameters(Bundle parameters) {
  }

  public void executeAsync() {
    new Handler(Looper.getMainLooper()).post(answer);
  }
}
