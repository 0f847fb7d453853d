/* Stand-in for the Facebook SDK 3 Graph response. */
package com.facebook;

public class Response {
}
