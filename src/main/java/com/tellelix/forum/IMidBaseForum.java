/*
 * Supplies a forum's Context and turns open's argument into the URL to load.
 */
package com.tellelix.forum;

import android.content.Context;

public interface IMidBaseForum {

  Context getContext();

  String getForumUrl(String url);
}
