/* Stand-in for the Facebook SDK 3 user: an account's id, user name and real name. */
package com.facebook.model;

public class GraphUser {
  private final String id;
  private final String username;
  private final String name;

  public GraphUser(String id, String username, String name) {
    this.id = id;
    this.username = username;
    this.name = name;
  }

  public String getId() {
    return id;
  }

  public String getUsername() {
    return username;
  }

  public String getName() {
    return name;
  }
}
