/*
 * Routes a click by the clicked view's id: ids below the threshold go to MenuRouter with the route
 * context, and larger ones go to ActionRegistry with the target and params.
 */
package com.tellelix.sdk.dialog;

import android.view.View;

import com.tellelix.sdk.ui.action.ActionParams;
import com.tellelix.sdk.ui.action.ActionRegistry;
import com.tellelix.sdk.ui.action.MenuRouter;

public class ViewClickListener implements View.OnClickListener {
	private final ActionRegistry.ActionTarget target;
	private final ActionParams params;
	private final MenuRouter.RouteContext routeContext;

	ViewClickListener(MenuRouter.RouteContext routeContext, ActionParams params, ActionRegistry.ActionTarget target) {
		this.routeContext = routeContext;
		this.target = target;
		this.params = params;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// View.NO_ID (-1) is also below the threshold, so it is routed as a menu.
		if (id < 0x10000000)
			MenuRouter.route(id, routeContext);
		else
			ActionRegistry.dispatch(id, target, params);
	}
}
