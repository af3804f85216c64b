package com.tellelix.sdk.dialog;

import android.view.View;

import com.tellelix.sdk.ui.action.ActionParams;
import com.tellelix.sdk.ui.action.ActionRegistry;
import com.tellelix.sdk.ui.action.MenuRouter;

public class ViewClickListener implements View.OnClickListener {
	private final ActionRegistry.ActionTarget item;
	private final ActionParams owner;
	private final MenuRouter.RouteContext page;

	ViewClickListener(MenuRouter.RouteContext page, ActionParams owner, ActionRegistry.ActionTarget item) {
		this.page = page;
		this.item = item;
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		int hash = v.getId();
		if (hash < 0x10000000)
			MenuRouter.route(hash, page);
		else
			ActionRegistry.dispatch(hash, item, owner);
	}
}
