/*
 * Gate that asks for consent to the protocol. hasAgreeProtocol initialises the API config and sets
 * a cache flag. It then either opens ProtocolDialog or reports agreement at once. The choice rests
 * on the stored agreement flag, which ProtocolDialog sets to 0 when the user accepts.
 */
package com.tellelix.protocol;

import android.content.Context;

import com.tellelix.api.ApiManager;
import com.tellelix.common.MidCache;

public class BaseMidProtocol implements IMidProtocol {

	/**
	 * Shared with ProtocolDialog through getCallback. It may stay null, and then outcomes are
	 * dropped silently.
	 */
	private IMidProtocolCallback callback = null;

	private String protocolUrl;

	@Override
	public void setCallback(IMidProtocolCallback callback) {
		this.callback = callback;
	}

	@Override
	public IMidProtocolCallback getCallback() {
		return callback;
	}

	@Override
	public void setProtocolUrl(String url) {
		protocolUrl = url;
	}

	@Override
	public String getProtocolUrl() {
		return protocolUrl;
	}

	@Override
	public void hasAgreeProtocol(Context context) {
		ApiManager.getApi().configInit();
		MidCache.setCache("mid.custom.protocol", true);
		showAgreementDialog(context,true);
	}

	protected void showAgreementDialog(Context context,boolean isNeedInitPage) {
		int pass = MidCache.getSharedInt("mid.agreement.flag");
		// Any nonzero value shows the dialog. After one acceptance the stored 0 sends later calls
		// straight to onAgree.
		if (pass != 0) {
			new ProtocolDialog(context, this,isNeedInitPage).show();
		} else {
			if (callback != null) {
				callback.onAgree();
			}
		}
	}
}
