/*
 * Operations a forum screen exposes: opening by id, placement and background, close button and
 * close callback, message count and sharing with callbacks, and forwarding activity results.
 */
package com.tellelix.forum;

import android.content.Intent;

public interface IMidForum {

  void close();

  void getForumMsgCount(String systemId, IMidForumMsgCountCallback callback);

  void onActivityResult(int requestCode, int resultCode, Intent data);

  void open(String systemId);

  void openCommunityApp(int index);

  void setBackgroundColor(int color);

  void setCloseButton();

  void setCloseCallback(IMidForumClose callback);

  void setFullScreen();

  void setRect(int left, int top, int right, int bottom);

  void share(String title, String content, IMidForumShareCallback callback);
}
