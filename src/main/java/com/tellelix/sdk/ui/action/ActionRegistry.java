/*
 * Maps small action numbers to executors that forward a dialog's inputs to an ActionTarget. The
 * first time a register method runs, it stores its executor in a shared static table; every call
 * returns the number combined with ACTION_OFFSET. A view holds that code and later passes it to
 * dispatch together with a target and its ActionParams. dispatch strips the offset, looks the
 * number up and runs the executor. It does nothing for codes below the offset or for numbers whose
 * register method was never called.
 */
package com.tellelix.sdk.ui.action;

import android.app.Activity;
import android.util.SparseArray;

import com.tellelix.api.ConfigApi;
import com.tellelix.common.MidCache;
import com.tellelix.common.MidDialog;
import com.tellelix.sdk.entity.MidLoginInfo;
import com.tellelix.sdk.mg.MidMiniGameActivity;

public class ActionRegistry {

    // Action codes handed out are the executor keys offset by this value.
    private static final int ACTION_OFFSET = 0x10000000;

    /**
     * Keyed by the bare action number, not the offset code. It is shared by all callers and filled
     * lazily, so it only ever holds numbers whose register method has been called.
     */
    private static final SparseArray<ActionExecutor> actionFactories = new SparseArray<>();

    /**
     * Reads argument 1 as the user name and argument 2 as the password. Across these actions,
     * argument 2 is always passed where ActionTarget expects a password. Arguments 3 and 4 feed
     * the phone and code of the bind, unbind, SMS and phone-register calls; 5 and 6 feed name
     * registration; 7 and 8 feed the identity card.
     */
    public static int registerLogin() {
        final int number = 1;
        // Registration is idempotent: a second call finds the stored executor, keeps it, and still
        // returns the same code.
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.login(uiParams.getArg(1), uiParams.getArg(2));
                }
            });
        }
        // ACTION_OFFSET has only bit 28 set and every number here is below it, so the OR equals
        // ACTION_OFFSET plus the number. For login, 0x10000000 | 1 = 268435457.
        return ACTION_OFFSET | number;
    }

    /**
     * Returns the executor registered under the key, otherwise {@code null}.
     */
    private static ActionExecutor findAction(int code) {
        return actionFactories.get(code, null);
    }

    /**
     * Runs the executor directly on the caller's thread. Nothing is returned, so a caller cannot
     * tell an ignored code from one that ran.
     */
    public static void dispatch(int actionCode, ActionTarget target, ActionParams uiParams) {
        ActionExecutor executor = findActionForCode(actionCode);
        if (executor != null) {
            executor.execute(target, uiParams);
        }
    }

    /**
     * Closes first and then asks for an order check of type 0. Numbers 9 and 29 request types 1
     * and 2 without closing.
     */
    public static int registerCloseAndCheckOrder() {
        final int number = 8;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.onClose();
                    target.confirmOrderCheck(0);
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    /**
     * Returns the executor for an action code, or {@code null} if the code is below the offset or unregistered.
     */
    private static ActionExecutor findActionForCode(int actionCode) {
        // Bare numbers such as 11 fall below the offset and are rejected here, so passing a raw
        // action number to dispatch never runs anything.
        if (actionCode < ACTION_OFFSET) {
            return null;
        }
        // Subtraction inverts the OR done by the register methods: 268435467 - 268435456 = 11, the
        // close action.
        return findAction(actionCode - ACTION_OFFSET);
    }

    public static int registerAlipay() {
        final int number = 6;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.payByAlipay();
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerBack() {
        final int number = 10;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.goBack();
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerBindIdCard() {
        final int number = 15;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.bindIdCard(uiParams.getArg(7), uiParams.getArg(8));
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerBindPhone() {
        final int number = 17;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.bindPhone(uiParams.getArg(3), uiParams.getArg(4));
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerClose() {
        final int number = 11;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.onClose();
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerCustomerService() {
        final int number = 19;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.openCustomerService();
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerExit() {
        final int number = 12;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.confirmExit();
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerBindNewPhone() {
        final int number = 25;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    // Unlike registerBindPhone, this checks argument 2 against the password of the
                    // login info cached under mid_login_info before binding. When no login info is
                    // cached or the values differ, it only shows a toast and does not call the
                    // target.
                    MidLoginInfo loginInfo = MidCache.getCache("mid_login_info", MidLoginInfo.class);
                    if (loginInfo != null && loginInfo.password.equals(uiParams.getArg(2))) {
                        target.bindPhone(uiParams.getArg(3), uiParams.getArg(4));
                    } else {
                        MidDialog.showToast("密码错误");
                    }
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerUnbindPhone() {
        final int number = 24;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.unbindPhone(uiParams.getArg(3), uiParams.getArg(4));
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    /**
     * The four SMS actions, numbers 13, 14, 16 and 23, each pass only argument 3. They differ only
     * in which ActionTarget method they call.
     */
    public static int registerRegisterSms() {
        final int number = 16;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.sendRegisterSms(uiParams.getArg(3));
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerUsernameSms() {
        final int number = 14;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.sendUsernameSms(uiParams.getArg(3));
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerPhoneSms() {
        final int number = 13;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.sendPhoneSms(uiParams.getArg(3));
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerBindSms() {
        final int number = 23;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.sendBindSms(uiParams.getArg(3));
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerLogoff() {
        final int number = 27;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.confirmLogoff();
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerModifyPassword() {
        final int number = 5;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    // Passes argument 3 as the user name, 4 as the code and 2 as the password, so
                    // the order of the getArg calls does not follow index order.
                    target.modifyPassword(uiParams.getArg(3), uiParams.getArg(4), uiParams.getArg(2));
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerPhoneRegister() {
        final int number = 4;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    // Argument 16 is "0" only when the agreement has been accepted.
                    if ("0".equals(uiParams.getArg(16))) {
                        // The view type comes from the dialog that is current when the action
                        // runs. It is 2 when that dialog was reached from a BindIdCardDialog,
                        // directly or through one AccountDialog, and 0 otherwise. Any argument 16
                        // other than "0", including null, leads to the toast branch instead.
                        target.registerWithPhone(uiParams.getArg(3), uiParams.getArg(2), uiParams.getArg(4),
                            ViewFactory.getViewType(uiParams.getCurrentView()));
                    } else {
                        MidDialog.showToast("同意协议后可注册");
                    }
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerQrCodePay() {
        final int number = 18;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.payByQrCode();
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerCommunityApp() {
        final int number = 30;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.openCommunityApp();
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerMiniGame() {
        final int number = 26;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    // Ignores both target and params and starts the mini-game screen from the
                    // context held in the global config. The cast throws ClassCastException if
                    // that context is not an Activity.
                    MidMiniGameActivity.start((Activity) ConfigApi.getMidConfig().context);
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerNameRegister() {
        final int number = 3;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    // Argument 16 is "0" only when the agreement has been accepted.
                    if ("0".equals(uiParams.getArg(16))) {
                        // Uses argument 5 as the user name and 6 as the repeated password, with
                        // argument 2 as the password as in the phone variant.
                        target.registerWithName(uiParams.getArg(5), uiParams.getArg(2), uiParams.getArg(6),
                            ViewFactory.getViewType(uiParams.getCurrentView()));
                    } else {
                        MidDialog.showToast("同意协议后可注册");
                    }
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerHideDialog() {
        final int number = 28;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.hideDialog();
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    /**
     * Differs from numbers 9 and 8 only in the check type passed: 2 here, 1 and 0 there.
     */
    public static int registerCheckOrderWithExtras() {
        final int number = 29;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.confirmOrderCheck(2);
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerCheckOrderWithUser() {
        final int number = 9;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.confirmOrderCheck(1);
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerWeChatPay() {
        final int number = 7;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.payByWeChat();
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    /**
     * Private, so executors can be added only through this class's register methods.
     */
    private interface ActionExecutor {
        void execute(ActionTarget target, ActionParams uiParams);
    }

    /**
     * Each action calls one or two of these methods and passes argument strings through unchanged.
     * Apart from the checks in the phone-register, name-register and bind-new-phone actions, no
     * argument is checked before it reaches the implementation.
     */
    public interface ActionTarget {
        void confirmExit();

        void confirmOrderCheck(int checkType);

        void sendUsernameSms(String userName);

        void unbindPhone(String phone, String code);

        void modifyPassword(String userName, String code, String password);

        void registerWithName(String userName, String password, String repeatPassword, int viewType);

        void goBack();

        void sendRegisterSms(String phone);

        void login(String userName, String password);

        void registerWithPhone(String phone, String password, String code, int viewType);

        void hideDialog();

        void sendBindSms(String phone);

        void bindPhone(String phone, String code);

        void payByQrCode();

        void sendPhoneSms(String phone);

        void bindIdCard(String name, String idNumber);

        void openCommunityApp();

        void payByAlipay();

        void openCustomerService();

        void payByWeChat();

        void confirmLogoff();

        void onClose();
    }
}
