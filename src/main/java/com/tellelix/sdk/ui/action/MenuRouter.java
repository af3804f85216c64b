/*
 * Routes menu modes to the dialog view that should appear next. The first time a register method
 * runs, it stores a handler in a shared static table; every call returns the bare mode number,
 * with no offset, unlike ActionRegistry's codes. route later finds the handler, which fetches a
 * cached view from ViewFactory for the RouteContext's Context and passes it to
 * RouteContext.handleView. Several handlers first read the login info cached under mid_login_info.
 * They show a toast instead of a view when the user has no name or binding, or is already
 * verified.
 */
package com.tellelix.sdk.ui.action;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tellelix.common.MidCache;
import com.tellelix.common.MidDialog;
import com.tellelix.sdk.dialog.DialogStyle;
import com.tellelix.sdk.entity.MidLoginInfo;

public class MenuRouter {

    /**
     * Keyed by mode. Only modes whose register method has run can be routed, and a repeated
     * registration keeps the first handler.
     */
    private static final SparseArray<RouteHandler> routes = new SparseArray<>();

    public static int registerLoginRoute() {
        final int mode = 3;

        if (findRoute(mode) == null) {
            routes.put(mode, new RouteHandler() {
                @Override
                public void handle(RouteContext routeContext) {
                    DialogStyle dialogStyle = ViewFactory.getLoginView(routeContext.getContext());
                    // Runs on every routing to the login view, including when ViewFactory returns
                    // an already cached instance, and always before handleView receives the view.
                    dialogStyle.performAction(268435472);
                    routeContext.handleView(dialogStyle);
                }
            });
        }

        return mode;
    }

    /**
     * Returns the route handler registered under the mode, otherwise {@code null}.
     */
    private static RouteHandler findRoute(int mode) {
        return routes.get(mode, null);
    }

    /**
     * The boolean that handleView returns is discarded, and an unregistered or negative mode does
     * nothing.
     */
    public static void route(int mode, RouteContext routeContext) {
        RouteHandler routeHandler = findRouteOrNull(mode);
        if (routeHandler != null) {
            routeHandler.handle(routeContext);
        }
    }

    public static int registerProtocolRoute() {
        final int mode = 17;

        if (findRoute(mode) == null) {
            routes.put(mode, new RouteHandler() {
                @Override
                public void handle(RouteContext routeContext) {
                    routeContext.handleView(ViewFactory.getProtocolView(routeContext.getContext()));
                }
            });
        }

        return mode;
    }

    private static RouteHandler findRouteOrNull(int mode) {
        // Negative modes are rejected before the lookup; zero and positive modes go to the table.
        if (mode < 0) {
            return null;
        }
        return findRoute(mode);
    }

    public static int registerPhoneRegisterRoute() {
        final int mode = 2;

        if (findRoute(mode) == null) {
            routes.put(mode, new RouteHandler() {
                @Override
                public void handle(RouteContext routeContext) {
                    routeContext.handleView(ViewFactory.getPhoneRegisterDialogView(routeContext.getContext()));
                }
            });
        }

        return mode;
    }

    public static int registerUserIdCardRoute() {
        final int mode = 7;

        if (findRoute(mode) == null) {
            routes.put(mode, new RouteHandler() {
                @Override
                public void handle(RouteContext routeContext) {
                    // A guest is any state where no login info is cached or its user name is
                    // empty. Modes 7, 11 and 18 share this check.
                    MidLoginInfo loginInfo = MidCache.getCache("mid_login_info", MidLoginInfo.class);
                    if (loginInfo != null && !TextUtils.isEmpty(loginInfo.userName)) {
                        routeContext.handleView(ViewFactory.getIdCardFormView(routeContext.getContext()));
                    } else {
                        MidDialog.showToast("游客无法进入当前操作");
                    }
                }
            });
        }

        return mode;
    }

    public static int registerCustomerServiceRoute() {
        final int mode = 9;

        if (findRoute(mode) == null) {
            routes.put(mode, new RouteHandler() {
                @Override
                public void handle(RouteContext routeContext) {
                    routeContext.handleView(ViewFactory.getCustomerServiceView(routeContext.getContext()));
                }
            });
        }

        return mode;
    }

    public static int registerSecurityRoute() {
        final int mode = 11;

        if (findRoute(mode) == null) {
            routes.put(mode, new RouteHandler() {
                @Override
                public void handle(RouteContext routeContext) {
                    MidLoginInfo loginInfo = MidCache.getCache("mid_login_info", MidLoginInfo.class);
                    if (loginInfo != null && !TextUtils.isEmpty(loginInfo.userName)) {
                        routeContext.handleView(ViewFactory.getSecurityView(routeContext.getContext()));
                    } else {
                        MidDialog.showToast("游客无法进入当前操作");
                    }
                }
            });
        }

        return mode;
    }

    public static int registerNotOpenRoute() {
        final int mode = 14;

        if (findRoute(mode) == null) {
            routes.put(mode, new RouteHandler() {
                @Override
                public void handle(RouteContext routeContext) {
                    MidDialog.showToast("该功能暂时未开放");
                }
            });
        }

        return mode;
    }

    public static int registerRealNameRoute() {
        final int mode = 18;

        if (findRoute(mode) == null) {
            routes.put(mode, new RouteHandler() {
                @Override
                public void handle(RouteContext routeContext) {
                    MidLoginInfo loginInfo = MidCache.getCache("mid_login_info", MidLoginInfo.class);
                    if (loginInfo != null && !TextUtils.isEmpty(loginInfo.userName)) {
                        // hasIdAuth equal to 1 blocks the form; any other value, such as 0, opens
                        // it.
                        if (loginInfo.hasIdAuth == 1) {
                            MidDialog.showToast("你已实名认证，不可重复认证。");
                        } else {
                            routeContext.handleView(ViewFactory.getRealNameFormView(routeContext.getContext()));
                        }
                    } else {
                        MidDialog.showToast("游客无法进入当前操作");
                    }
                }
            });
        }

        return mode;
    }

    public static int registerBindPhoneRoute() {
        final int mode = 12;

        if (findRoute(mode) == null) {
            routes.put(mode, new RouteHandler() {
                @Override
                public void handle(RouteContext routeContext) {
                    routeContext.handleView(ViewFactory.getBindPhoneView(routeContext.getContext()));
                }
            });
        }

        return mode;
    }

    public static int registerPasswordRoute() {
        final int mode = 15;

        if (findRoute(mode) == null) {
            routes.put(mode, new RouteHandler() {
                @Override
                public void handle(RouteContext routeContext) {
                    MidLoginInfo loginInfo = MidCache.getCache("mid_login_info", MidLoginInfo.class);
                    // Requires phone or email to be non-empty: a cached user with only an email
                    // passes, while a missing login info entry is refused. Mode 6 opens the same
                    // view without this check.
                    if (loginInfo == null || (TextUtils.isEmpty(loginInfo.phone) && TextUtils.isEmpty(loginInfo.email))) {
                        MidDialog.showToast("没有绑定手机号或邮箱，不能修改密码。");
                    } else {
                        routeContext.handleView(ViewFactory.getPasswordView(routeContext.getContext()));
                    }
                }
            });
        }

        return mode;
    }

    public static int registerChangePhoneRoute() {
        final int mode = 13;

        if (findRoute(mode) == null) {
            routes.put(mode, new RouteHandler() {
                @Override
                public void handle(RouteContext routeContext) {
                    routeContext.handleView(ViewFactory.getChangePhoneView(routeContext.getContext()));
                }
            });
        }

        return mode;
    }

    /**
     * Mode 1 opens the login panel, a different view from mode 3's login view. It also skips the
     * performAction call that mode 3 makes.
     */
    public static int registerMainRoute() {
        final int mode = 1;

        if (findRoute(mode) == null) {
            routes.put(mode, new RouteHandler() {
                @Override
                public void handle(RouteContext routeContext) {
                    DialogStyle dialogStyle = ViewFactory.getLoginPanel(routeContext.getContext());
                    routeContext.handleView(dialogStyle);
                }
            });
        }

        return mode;
    }

    public static int registerModifyPasswordRoute() {
        final int mode = 6;

        if (findRoute(mode) == null) {
            routes.put(mode, new RouteHandler() {
                @Override
                public void handle(RouteContext routeContext) {
                    routeContext.handleView(ViewFactory.getPasswordView(routeContext.getContext()));
                }
            });
        }

        return mode;
    }

    public static int registerNameRegisterRoute() {
        final int mode = 5;

        if (findRoute(mode) == null) {
            routes.put(mode, new RouteHandler() {
                @Override
                public void handle(RouteContext routeContext) {
                    routeContext.handleView(ViewFactory.getNameRegisterView(routeContext.getContext()));
                }
            });
        }

        return mode;
    }

    public static int registerPayMethodRoute() {
        final int mode = 16;

        if (findRoute(mode) == null) {
            routes.put(mode, new RouteHandler() {
                @Override
                public void handle(RouteContext routeContext) {
                    routeContext.handleView(ViewFactory.getSelectPanel(routeContext.getContext()));
                }
            });
        }

        return mode;
    }

    /**
     * Mode 4 opens the AccountDialog built by newAccountDialog, cached under key 7. Modes 7 and 18
     * open BindIdCardPage instances instead.
     */
    public static int registerIdCardFormRoute() {
        final int mode = 4;

        if (findRoute(mode) == null) {
            routes.put(mode, new RouteHandler() {
                @Override
                public void handle(RouteContext routeContext) {
                    routeContext.handleView(ViewFactory.getBindIdCardFormView(routeContext.getContext()));
                }
            });
        }

        return mode;
    }

    /**
     * Private, so routes can be added only through this class's register methods.
     */
    private interface RouteHandler {
        void handle(RouteContext routeContext);
    }

    /**
     * ViewFactory compares the returned Context by reference. Returning a different object between
     * calls therefore clears every cached view and builds new ones.
     */
    public interface RouteContext {
        boolean handleView(DialogStyle dialog);

        Context getContext();
    }
}
