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

    private static final SparseArray<ActionExecutor> actionFactories = new SparseArray<>();

    public static int registerUpdatePair() {
        final int number = 1;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.updatePair(uiParams.getArg(1), uiParams.getArg(2));
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    /**
     * Returns the executor registered under the key, otherwise {@code null}.
     */
    private static ActionExecutor findAction(int code) {
        return actionFactories.get(code, null);
    }

    public static void dispatch(int actionCode, ActionTarget target, ActionParams uiParams) {
        ActionExecutor executor = findActionForCode(actionCode);
        if (executor != null) {
            executor.execute(target, uiParams);
        }
    }

    public static int registerCloseAndCancel() {
        final int number = 8;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.onClose();
                    target.setState(0);
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    /**
     * Returns the executor for an action code, or {@code null} if the code is below the offset or unregistered.
     */
    private static ActionExecutor findActionForCode(int actionCode) {
        if (actionCode < ACTION_OFFSET) {
            return null;
        }
        return findAction(actionCode - ACTION_OFFSET);
    }

    public static int registerFinishStep() {
        final int number = 6;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.finishStep();
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerShowResult() {
        final int number = 10;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.showResult();
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerCheckPair() {
        final int number = 15;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.checkPair(uiParams.getArg(7), uiParams.getArg(8));
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerVerifyPair() {
        final int number = 17;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.verifyPair(uiParams.getArg(3), uiParams.getArg(4));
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

    public static int registerRefreshView() {
        final int number = 19;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.refreshView();
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerShowLoading() {
        final int number = 12;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.showLoading();
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerPasswordVerify() {
        final int number = 25;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    MidLoginInfo loginInfo = MidCache.getCache("mid_login_info", MidLoginInfo.class);
                    if (loginInfo != null && loginInfo.password.equals(uiParams.getArg(2))) {
                        target.verifyPair(uiParams.getArg(3), uiParams.getArg(4));
                    } else {
                        MidDialog.showToast((CharSequence) "密码错误");
                    }
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerSubmitPair() {
        final int number = 24;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.submitPair(uiParams.getArg(3), uiParams.getArg(4));
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerNavigate() {
        final int number = 16;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.navigateTo(uiParams.getArg(3));
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerShowMessage() {
        final int number = 14;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.showMessage(uiParams.getArg(3));
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerShowCode() {
        final int number = 13;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.showCode(uiParams.getArg(3));
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerShowTip() {
        final int number = 23;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.showTip(uiParams.getArg(3));
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerShowNext() {
        final int number = 27;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.showNext();
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerSubmitTriple() {
        final int number = 5;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.submitTriple(uiParams.getArg(3), uiParams.getArg(4), uiParams.getArg(2));
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerSubmitWithAgreement() {
        final int number = 4;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    // Argument 16 is "0" only when the agreement has been accepted.
                    if ("0".equals(uiParams.getArg(16))) {
                        target.submitWithFlag(uiParams.getArg(3), uiParams.getArg(2), uiParams.getArg(4),
                            ViewFactory.getViewType(uiParams.getCurrentView()));
                    } else {
                        MidDialog.showToast((CharSequence) "同意协议后可注册");
                    }
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerShowDialog() {
        final int number = 18;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.showDialog();
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerReset() {
        final int number = 30;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.reset();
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
                    MidMiniGameActivity.start((Activity) ConfigApi.getMidConfig().context);
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerUpdateWithAgreement() {
        final int number = 3;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    // Argument 16 is "0" only when the agreement has been accepted.
                    if ("0".equals(uiParams.getArg(16))) {
                        target.updateWithFlag(uiParams.getArg(5), uiParams.getArg(2), uiParams.getArg(6),
                            ViewFactory.getViewType(uiParams.getCurrentView()));
                    } else {
                        MidDialog.showToast((CharSequence) "同意协议后可注册");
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

    public static int registerSetStateTwo() {
        final int number = 29;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.setState(2);
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerSetStateOne() {
        final int number = 9;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.setState(1);
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    public static int registerOpenSecondary() {
        final int number = 7;
        if (findAction(number) == null) {
            actionFactories.put(number, new ActionExecutor() {
                @Override
                public void execute(ActionTarget target, ActionParams uiParams) {
                    target.openSecondary();
                }
            });
        }
        return ACTION_OFFSET | number;
    }

    private interface ActionExecutor {
        void execute(ActionTarget target, ActionParams uiParams);
    }

    public interface ActionTarget {
        void showLoading();

        void setState(int state);

        void showMessage(String first);

        void submitPair(String first, String second);

        void submitTriple(String first, String second, String third);

        void updateWithFlag(String first, String second, String third, int viewType);

        void showResult();

        void navigateTo(String first);

        void updatePair(String first, String second);

        void submitWithFlag(String first, String second, String third, int viewType);

        void hideDialog();

        void showTip(String first);

        void verifyPair(String first, String second);

        void showDialog();

        void showCode(String first);

        void checkPair(String first, String second);

        void reset();

        void finishStep();

        void refreshView();

        void openSecondary();

        void showNext();

        void onClose();
    }
}
