/*
 * Callback run once a forum has finished closing.
 */
package com.tellelix.forum;

public interface IMidForumClose {

  void onClose();
}
