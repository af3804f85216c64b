/*
 * Receives the message count reported for a forum.
 */
package com.tellelix.forum;

public interface IMidForumMsgCountCallback {

  void onResult(int count);
}
