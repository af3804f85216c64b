package com.tellelix.sdk.ui.action;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tellelix.common.MidCache;
import com.tellelix.common.MidDialog;
import com.tellelix.sdk.dialog.DialogStyle;
import com.tellelix.sdk.entity.MidLoginInfo;

public class MenuRouter {

    private static final SparseArray<RouteHandler> routes = new SparseArray<>();

    public static int registerLoginRoute() {
        final int mode = 3;

        if (findRoute(mode) == null) {
            routes.put(mode, new RouteHandler() {
                @Override
                public void handle(RouteContext routeContext) {
                    DialogStyle dialogStyle = ViewFactory.getMainView(routeContext.getContext());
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

    public static void route(int mode, RouteContext routeContext) {
        RouteHandler routeHandler = findRouteOrNull(mode);
        if (routeHandler != null) {
            routeHandler.handle(routeContext);
        }
    }

    public static int registerEmailNextRoute() {
        final int mode = 17;

        if (findRoute(mode) == null) {
            routes.put(mode, new RouteHandler() {
                @Override
                public void handle(RouteContext routeContext) {
                    routeContext.handleView(ViewFactory.getBindView(routeContext.getContext()));
                }
            });
        }

        return mode;
    }

    private static RouteHandler findRouteOrNull(int mode) {
        if (mode < 0) {
            return null;
        }
        return findRoute(mode);
    }

    public static int registerSwitchRoute() {
        final int mode = 2;

        if (findRoute(mode) == null) {
            routes.put(mode, new RouteHandler() {
                @Override
                public void handle(RouteContext routeContext) {
                    routeContext.handleView(ViewFactory.getSwitchView(routeContext.getContext()));
                }
            });
        }

        return mode;
    }

    public static int registerContactRoute() {
        final int mode = 7;

        if (findRoute(mode) == null) {
            routes.put(mode, new RouteHandler() {
                @Override
                public void handle(RouteContext routeContext) {
                    MidLoginInfo loginInfo = MidCache.getCache("mid_login_info", MidLoginInfo.class);
                    if (loginInfo != null && !TextUtils.isEmpty(loginInfo.userName)) {
                        routeContext.handleView(ViewFactory.getRegisterView(routeContext.getContext()));
                    } else {
                        MidDialog.showToast((CharSequence) "游客无法进入当前操作");
                    }
                }
            });
        }

        return mode;
    }

    public static int registerAccountNextRoute() {
        final int mode = 9;

        if (findRoute(mode) == null) {
            routes.put(mode, new RouteHandler() {
                @Override
                public void handle(RouteContext routeContext) {
                    routeContext.handleView(ViewFactory.getVerifyView(routeContext.getContext()));
                }
            });
        }

        return mode;
    }

    public static int registerPhoneRoute() {
        final int mode = 11;

        if (findRoute(mode) == null) {
            routes.put(mode, new RouteHandler() {
                @Override
                public void handle(RouteContext routeContext) {
                    MidLoginInfo loginInfo = MidCache.getCache("mid_login_info", MidLoginInfo.class);
                    if (loginInfo != null && !TextUtils.isEmpty(loginInfo.userName)) {
                        routeContext.handleView(ViewFactory.getResetView(routeContext.getContext()));
                    } else {
                        MidDialog.showToast((CharSequence) "游客无法进入当前操作");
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
                    MidDialog.showToast((CharSequence) "该功能暂时未开放");
                }
            });
        }

        return mode;
    }

    public static int registerPersonalRoute() {
        final int mode = 18;

        if (findRoute(mode) == null) {
            routes.put(mode, new RouteHandler() {
                @Override
                public void handle(RouteContext routeContext) {
                    MidLoginInfo loginInfo = MidCache.getCache("mid_login_info", MidLoginInfo.class);
                    if (loginInfo != null && !TextUtils.isEmpty(loginInfo.userName)) {
                        if (loginInfo.hasIdAuth == 1) {
                            MidDialog.showToast((CharSequence) "你已实名认证，不可重复认证。");
                        } else {
                            routeContext.handleView(ViewFactory.getSettingsView(routeContext.getContext()));
                        }
                    } else {
                        MidDialog.showToast((CharSequence) "游客无法进入当前操作");
                    }
                }
            });
        }

        return mode;
    }

    public static int registerRealNameRoute() {
        final int mode = 12;

        if (findRoute(mode) == null) {
            routes.put(mode, new RouteHandler() {
                @Override
                public void handle(RouteContext routeContext) {
                    routeContext.handleView(ViewFactory.getRealNameView(routeContext.getContext()));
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
                    if (loginInfo == null || (TextUtils.isEmpty(loginInfo.phone) && TextUtils.isEmpty(loginInfo.email))) {
                        MidDialog.showToast((CharSequence) "没有绑定手机号或邮箱，不能修改密码。");
                    } else {
                        routeContext.handleView(ViewFactory.getPasswordView(routeContext.getContext()));
                    }
                }
            });
        }

        return mode;
    }

    public static int registerHelpRoute() {
        final int mode = 13;

        if (findRoute(mode) == null) {
            routes.put(mode, new RouteHandler() {
                @Override
                public void handle(RouteContext routeContext) {
                    routeContext.handleView(ViewFactory.getEmailView(routeContext.getContext()));
                }
            });
        }

        return mode;
    }

    public static int registerMainRoute() {
        final int mode = 1;

        if (findRoute(mode) == null) {
            routes.put(mode, new RouteHandler() {
                @Override
                public void handle(RouteContext routeContext) {
                    DialogStyle dialogStyle = ViewFactory.getMiniGameView(routeContext.getContext());
                    routeContext.handleView(dialogStyle);
                }
            });
        }

        return mode;
    }

    public static int registerEmailRoute() {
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

    public static int registerFeedbackRoute() {
        final int mode = 5;

        if (findRoute(mode) == null) {
            routes.put(mode, new RouteHandler() {
                @Override
                public void handle(RouteContext routeContext) {
                    routeContext.handleView(ViewFactory.getContactView(routeContext.getContext()));
                }
            });
        }

        return mode;
    }

    public static int registerAgreementRoute() {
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

    public static int registerGuestRoute() {
        final int mode = 4;

        if (findRoute(mode) == null) {
            routes.put(mode, new RouteHandler() {
                @Override
                public void handle(RouteContext routeContext) {
                    routeContext.handleView(ViewFactory.getAccountDialogView(routeContext.getContext()));
                }
            });
        }

        return mode;
    }

    private interface RouteHandler {
        void handle(RouteContext routeContext);
    }

    public interface RouteContext {
        boolean handleView(DialogStyle dialog);

        Context getContext();
    }
}
