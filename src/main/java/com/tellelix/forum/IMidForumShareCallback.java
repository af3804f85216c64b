/*
 * Reports whether a share succeeded, along with a data string.
 */
package com.tellelix.forum;

public interface IMidForumShareCallback {

  void onResult(boolean success, String jsonData);
}
