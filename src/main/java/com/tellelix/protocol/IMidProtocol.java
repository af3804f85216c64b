/*
 * Contract for a consent gate that holds a result listener and an optional agreement page address.
 * hasAgreeProtocol starts the check.
 */
package com.tellelix.protocol;

import android.content.Context;

public interface IMidProtocol {

	void setCallback(IMidProtocolCallback callback);

	IMidProtocolCallback getCallback();

	void setProtocolUrl(String url);

	String getProtocolUrl();

	void hasAgreeProtocol(Context context);

}
