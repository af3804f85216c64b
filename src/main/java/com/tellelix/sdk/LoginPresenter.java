/*
 * Implements the actions of the SDK's account and payment dialogs. Each ActionTarget method checks
 * user input and either shows a toast or calls an account, SMS or order API with one of the
 * handler fields. Those handlers react to server results: they drive the DialogController view,
 * update loginInfo or payOrder, and pass login, real-name and exit results on to the channel API's
 * handlers. Payment runs in a fixed order: pay() stores the request and callback, orderHandler
 * keeps the created order in payOrder, and the pay-by and order-check actions then read
 * payOrder.oid. Both view and channelApi are assigned outside the constructor and must be set
 * before any action runs or any result arrives.
 */
package com.tellelix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.tellelix.common.DeviceUtils;
import com.tellelix.common.IMidApiHandler;
import com.tellelix.common.MidBaseChannelApi;
import com.tellelix.common.MidCache;
import com.tellelix.common.MidDialog;
import com.tellelix.common.ResourceManager;
import com.tellelix.config.ConfigManager;
import com.tellelix.config.MidConfig;
import com.tellelix.entity.MidEventParams;
import com.tellelix.entity.result.MidLoginResult;
import com.tellelix.entity.result.MidOrderResult;
import com.tellelix.entity.result.MidRealNameResult;
import com.tellelix.entity.result.MidResult;
import com.tellelix.log.MidLog;
import com.tellelix.sdk.account.LogoffApi;
import com.tellelix.sdk.account.OrderApi;
import com.tellelix.sdk.account.PhoneBindApi;
import com.tellelix.sdk.account.LoginApi;
import com.tellelix.sdk.account.RegisterApi;
import com.tellelix.sdk.account.SmsCodeApi;
import com.tellelix.sdk.account.UserActionReporter;
import com.tellelix.sdk.cs.CustomerServiceManager;
import com.tellelix.sdk.dialog.DialogController;
import com.tellelix.sdk.entity.MidLoginInfo;
import com.tellelix.sdk.entity.MidNotice;
import com.tellelix.sdk.mg.MidMiniGameActivity;
import com.tellelix.sdk.underage.UnderAgeLimit;
import com.tellelix.sdk.ui.action.ActionRegistry;
import com.tellelix.sdk.util.IdCardValidator;

public class LoginPresenter implements ActionRegistry.ActionTarget {

    private final Context context;
    /**
     * Package-private and assigned from outside; every handler and most actions dereference it
     * without a null check.
     */
    DialogController view;
    /**
     * Cleared by login() on every call and by both register methods once their input passes
     * validation.
     */
    boolean loginRequested = false;
    /**
     * When true, openMiniGameIfPending clears it and then delivers loginResult to loginCallback
     * before it may start the mini game.
     */
    boolean loginPending = false;
    MidBaseChannelApi channelApi;
    IMidApiHandler<MidLoginResult> loginCallback;
    MidLoginResult loginResult;
    /**
     * Stays null unless set from outside; openCustomerService passes it through as is.
     */
    MidEventParams eventParams = null;
    MidLoginInfo loginInfo;
    private MidOrderResult orderResult;
    private com.tellelix.sdk.entity.MidOrderResult payOrder;
    private IMidApiHandler<MidResult> payCallback;
    /**
     * A successful unbind moves the view straight to the bind-new-phone screen, so changing a
     * phone number is unbind followed by bindPhone.
     */
    private final IMidApiHandler<MidResult> unbindHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            if (result.ret == 0) {
                view.showBindNewPhone();
            } else {
                MidDialog.showToast(result.msg);
            }
        }
    };
    /**
     * On success the server's msg field carries the payment data handed to startAlipay; on failure
     * the same field is shown as toast text.
     */
    private final IMidApiHandler<MidResult> aliOrderHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            if (result.ret == 0) {
                view.startAlipay(result.msg);
            } else {
                MidDialog.showToast(result.msg);
            }
        }
    };
    /**
     * Same contract as aliOrderHandler: msg is the WeChat payment data on success and the error
     * text otherwise.
     */
    private final IMidApiHandler<MidResult> wxOrderHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            if (result.ret == 0) {
                view.startWeChatPay(result.msg);
            } else {
                MidDialog.showToast(result.msg);
            }
        }
    };
    /**
     * payOrder is kept here because later actions (confirmOrderCheck, payByQrCode, payByAlipay,
     * payByWeChat) read payOrder.oid, so they need an order created by this handler first.
     * orderResult must be set by pay() before the request is sent.
     */
    private final IMidApiHandler<com.tellelix.sdk.entity.MidOrderResult> orderHandler = new IMidApiHandler<com.tellelix.sdk.entity.MidOrderResult>() {
        @Override
        public void onResult(com.tellelix.sdk.entity.MidOrderResult result) {
            if (result.ret == 0) {
                payOrder = result;
                view.showPayPanel();
                // The price is in the smallest currency unit, so a price of 600 shows as 6.0. The
                // product name comes from the request stored by pay(), not from the server result.
                view.setItemParams(orderResult.payParams.productName, result.price / 100.0D, result.type);
            } else {
                MidDialog.showToast(result.msg);
            }
        }
    };

    private final IMidApiHandler<MidResult> bindHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            if (result.ret == 0) {
                MidDialog.showToast("成功");
                view.cancelDialog();
            } else {
                MidDialog.showToast(result.msg);
            }
        }
    };
    /**
     * Runs after bindIdCard. On success it caches the result, copies hasIdAuth and age into the
     * current loginInfo and calls UnderAgeLimit.onLogin again, so age limits reflect the new
     * verification.
     */
    private final IMidApiHandler<MidRealNameResult> idAuthHandler = new IMidApiHandler<MidRealNameResult>() {
        @Override
        public void onResult(MidRealNameResult result) {
            if (result.ret == 0) {
                // A status of 1 gets a fixed message; any other status shows the server's msg.
                MidDialog.showToast(result.status == 1 ? "认证中，下一次登录需要重新认证。" : result.msg);
                MidCache.setCache("mid_real_name_info", result);
                view.cancelDialog();
                if (loginInfo != null) {
                    loginInfo.hasIdAuth = result.hasIdAuth;
                    loginInfo.age = result.age;
                    UnderAgeLimit.getInstance().onLogin(loginInfo);
                }
                openMiniGameIfPending();
            } else {
                MidDialog.showToast(result.msg);
            }
            // Runs for success and failure alike, so the channel's real-name handler always hears
            // the outcome.
            channelApi.getRealNameApiHandler().onResult(result);
        }
    };
    /**
     * A failed change shows nothing here; only success resets dialogs, refreshes the user list and
     * clears inputs.
     */
    private final IMidApiHandler<MidResult> modifyPasswordHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            if (result.ret == 0) {
                view.initDialogs();
                view.notifyUsersChanged();
                view.clearInputs();
            }
        }
    };
    /**
     * Shared by every send-SMS action; the resend countdown starts only when the server accepted
     * the request.
     */
    private final IMidApiHandler<MidResult> smsHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            if (result.ret == 0) {
                view.startCodeCountdown();
            }
        }
    };
    /**
     * Handles registration with flag 2. Unlike loginResultHandler, it does not show the float
     * view, call UnderAgeLimit or forward to the channel's login handler.
     */
    private final IMidApiHandler<MidLoginInfo> touristUpgradeHandler = new IMidApiHandler<MidLoginInfo>() {
        @Override
        public void onResult(MidLoginInfo result) {
            if (result.ret == 0) {
                UserActionReporter.newSessionId();
                view.cancelDialog();
                view.notifyUsersChanged();
                view.clearInputs();
                MidDialog.showToast("转正成功");
                loginInfo = result;
                // A positive idAuth makes the user bind an ID card right after the upgrade.
                if(result.idAuth >0){
                    view.showForceBindIdCard();
                }
            } else {
                MidDialog.showToast(result.msg);
            }
        }
    };
    /**
     * Set to true only by loginHandler. A success inside loginResultHandler resets it to false
     * first. So after a successful registration through loginHandler it ends true, and after a
     * plain login() success it ends false.
     */
    boolean miniGameRequested = false;
    /**
     * Stores every result in loginInfo, failures included. Error -1802 means the account is
     * sealed, and result.time drives the sealed message.
     */
    private final IMidApiHandler<MidLoginInfo> loginResultHandler = new IMidApiHandler<MidLoginInfo>() {
        @Override
        public void onResult(MidLoginInfo result) {
            loginInfo = result;
            switch (result.ret) {
                case 0:
                    UserActionReporter.newSessionId();
                    view.cancelDialog();
                    view.notifyUsersChanged();
                    view.clearInputs();
                    view.showFloat();
                    UnderAgeLimit.getInstance().onLogin(result);
                    miniGameRequested = false;
                    break;
                case -1802:
                    showSealedTips(result.time);
                    break;
                default:
                    MidDialog.showToast(result.msg);
                    break;
            }
            if (result.ret != 0) {
                // Any non-zero ret, the sealed case included, brings the login panel back if its
                // inputs are unfilled.
                view.showLoginPanelIfUnfilled();
            }
            // Every result, successful or not, is forwarded to the channel's login handler after
            // the local UI updates.
            channelApi.getLoginApiHandler().onResult(result);
        }
    };
    /**
     * Wrapper used by registration flags 0 and 1; delegates first and sets miniGameRequested
     * afterwards, so the reset inside loginResultHandler does not undo it.
     */
    private final IMidApiHandler<MidLoginInfo> loginHandler = new IMidApiHandler<MidLoginInfo>() {
        @Override
        public void onResult(MidLoginInfo result) {
            MidLog.d("logininfo is null:" + (result == null));
            loginResultHandler.onResult(result);
            if (result.ret == 0) {
                miniGameRequested = true;
            }
        }
    };

    /**
     * The context serves resources, toasts and dialogs, and openMiniGameIfPending casts it to
     * Activity, so callers that reach that path must pass an Activity.
     */
    LoginPresenter(Context context) {
        new IMidApiHandler<MidNotice>() {
            @Override
            public void onResult(MidNotice result) {
                String msg;
                if (result.ret == 0) {
                    if (result.showNotice == 1 && !TextUtils.isEmpty(result.noticeStr)) {
                        view.showNotice(result.noticeStr);
                        return;
                    } else {
                        msg = "暂无公告";
                    }
                } else {
                    msg = result.msg;
                }
                MidDialog.showToast(msg);
            }
        };
        this.context = context;
    }

    // time is given in minutes
    private void showSealedTips(int time) {
        // Worked example: 1500 minutes gives day 1, hour 25 - 24 = 1, minute 1500 % 60 = 0. Hours
        // are the total hours minus whole days, so they stay within 0 to 23.
        int day = time / 1440;
        int hour = time / 60 - day * 24;
        int minute = time % 60;
        // The sealed_tips format string receives three integers in the order day, hour, minute.
        MidDialog.showMessage(ResourceManager.getInstance(context).getString("warning"), String.format(ResourceManager.getInstance(context).getString("sealed_tips"), day, hour, minute));
    }

    private void openMiniGameIfPending() {
        // The guard makes this run at most once per pending login, since the flag is cleared
        // before anything is delivered.
        if (loginPending) {
            loginPending = false;
            if (loginCallback != null) {
                // loginResult is delivered as it stands, which may be null if nothing assigned it.
                loginCallback.onResult(loginResult);
            }
            if (miniGameRequested) {
                MidMiniGameActivity.start((Activity) context);
            }
        }
    }

    @Override
    public void confirmExit() {
        // Exit is always reported as success (ret 0); there is no failure path here.
        MidResult result = new MidResult();
        result.ret = 0;
        channelApi.getExitApiHandler().onResult(result);
    }

    @Override
    public void confirmOrderCheck(final int checkType) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        textView.setText("\n" + "继续游戏！");
        MidDialog.MidAlertDialog alertDialog = new MidDialog.MidAlertDialog(context, AlertDialog.THEME_HOLO_LIGHT);
        alertDialog.setCancelable(false);
        alertDialog.setView(textView);
        // Check type 0, 1 and any other value each pick a different order check, all of which
        // need payOrder from a successful createOrder.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (checkType == 0) {
                    OrderApi.checkOrder(payOrder.oid, payCallback);
                } else if (checkType == 1) {
                    OrderApi.checkOrderWithUser(payOrder.oid, payCallback);
                } else {
                    OrderApi.checkOrderWithExtras(payOrder.oid, payCallback);
                }
            }
        });
        alertDialog.showFullScreen();
        // The window is resized only after the dialog is shown, to 240 x 120 dp converted to
        // pixels for this device.
        WindowManager.LayoutParams attributes = alertDialog.getWindow().getAttributes();
        attributes.width = DeviceUtils.dpToPx(context, 240.0F);
        attributes.height = DeviceUtils.dpToPx(context, 120.0F);
        alertDialog.getWindow().setAttributes(attributes);
    }

    public void pay(MidOrderResult orderResult, IMidApiHandler<MidResult> callback) {
        this.orderResult = orderResult;
        // payCallback is not invoked by orderHandler; it receives a result only from the later
        // checks in confirmOrderCheck.
        payCallback = callback;
        OrderApi.createOrder(orderResult, orderHandler);
    }

    @Override
    public void sendUsernameSms(String userName) {
        if (TextUtils.isEmpty(userName)) {
            MidDialog.showToast("手机号/用户名不能为空");
        } else {
            SmsCodeApi.sendUsernameSms(userName, smsHandler);
        }
    }

    @Override
    public void unbindPhone(String phone, String code) {
        PhoneBindApi.unbindPhone(phone, code, unbindHandler);
    }

    @Override
    public void modifyPassword(String userName, String code, String password) {
        // Length bounds are inclusive: a 3-character password is rejected and a 16-character one
        // is accepted.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(code) || TextUtils.isEmpty(password)) {
            MidDialog.showToast("用户名/验证码/密码不能为空");
        } else if (password.length() < 4 || password.length() > 16) {
            MidDialog.showToast("密码必须在4-16之间");
        } else {
            // RegisterApi.modifyPassword takes the password before the code, the reverse of this
            // method's parameter order.
            RegisterApi.modifyPassword(userName, password, code, modifyPasswordHandler);
        }
    }

    @Override
    public void registerWithPhone(String phone, String password, String code, int flag) {
        String msg;
        // All three fields must be non-empty before the password length is checked; the toast text
        // differs for each failure.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(code)) {
            if (password.length() >= 4 && password.length() <= 16) {
                // The password is the one length-checked. The flag selects whether the account is
                // bound and which handler gets the result. Any flag other than 0, 1 or 2 returns
                // with no request and no toast.
                loginRequested = false;
                boolean isBind;
                IMidApiHandler<MidLoginInfo> handler;
                switch (flag) {
                    case 0:
                        isBind = false;
                        handler = loginHandler;
                        break;
                    case 1:
                        isBind = true;
                        handler = loginHandler;
                        break;
                    case 2:
                        isBind = true;
                        handler = touristUpgradeHandler;
                        break;
                    default:
                        return;
                }
                // The SMS code is sent with the registration, so sendRegisterSms is expected to
                // run first.
                RegisterApi.registerWithCode(phone, password, code, isBind, handler);
                return;
            }
            msg = "密码必须在4-16之间";
        } else {
            msg = "手机号/验证码/密码不能为空";
        }
        MidDialog.showToast(msg);
    }

    @Override
    public void goBack() {
        view.refreshDialog();
    }

    @Override
    public void sendRegisterSms(String phone) {
        if (TextUtils.isEmpty(phone)) {
            MidDialog.showToast("手机号不能为空");
        } else {
            SmsCodeApi.sendRegisterSms(phone, smsHandler);
        }
    }

    @Override
    public void login(String userName, String password) {
        // Cleared before validation, so even a rejected attempt resets the flag.
        loginRequested = false;
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            MidDialog.showToast("账号或密码不能为空");
        } else if (MidCache.getSharedInt("mid.protocol.flag") != 0) {
            MidDialog.showToast("请同意协议后登录");
        } else {
            // Calls loginResultHandler directly rather than loginHandler, so miniGameRequested
            // stays false after a successful plain login.
            LoginApi.login(userName, password, loginResultHandler);
        }
    }

    @Override
    public void registerWithName(String userName, String password, String repeatPassword, int flag) {
        String msg;
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            // The username needs at least one ASCII letter. The repeated password must equal the
            // password exactly.
            if (!userName.matches(".*[a-zA-Z]+.*")) {
                msg = "用户名必须包含字母";
            } else if (password.length() < 4 || password.length() > 16) {
                msg = "密码必须在4-16之间";
            } else if (password.equals(repeatPassword)) {
                // Unlike login(), the flag is cleared only after all checks pass.
                loginRequested = false;
                boolean isBind;
                IMidApiHandler<MidLoginInfo> handler;
                // Same flag mapping as registerWithPhone: 0 means not bound, 1 means bound, both
                // using loginHandler; 2 means bound using touristUpgradeHandler; anything else
                // returns silently.
                switch (flag) {
                    case 0:
                        isBind = false;
                        handler = loginHandler;
                        break;
                    case 1:
                        isBind = true;
                        handler = loginHandler;
                        break;
                    case 2:
                        isBind = true;
                        handler = touristUpgradeHandler;
                        break;
                    default:
                        return;
                }
                // No SMS code is needed for a username registration.
                RegisterApi.registerWithoutCode(userName, password, isBind, handler);
                return;
            } else {
                msg = "两次密码输入不一致";
            }
        } else {
            msg = "用户名/密码不能为空";
        }
        MidDialog.showToast(msg);
    }

    @Override
    public void payByQrCode() {
        // Requires payOrder from a successful createOrder; the view runs the QR payment with the
        // order id only.
        view.startQrCodePay(payOrder.oid);
    }

    @Override
    public void sendPhoneSms(String phone) {
        SmsCodeApi.sendPhoneSms(phone, smsHandler);
    }

    @Override
    public void bindPhone(String phone, String code) {
        // Both fields must be non-empty; on success bindHandler closes the dialog.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            MidDialog.showToast("手机号/验证码不能为空");
        } else {
            PhoneBindApi.bindPhone(phone, code, bindHandler);
        }
    }

    @Override
    public void hideDialog() {
        view.cancelDialog();
    }

    @Override
    public void sendBindSms(String phone) {
        if (TextUtils.isEmpty(phone)) {
            MidDialog.showToast("手机号不能为空");
        } else {
            SmsCodeApi.sendBindSms(phone, smsHandler);
        }
    }

    @Override
    public void bindIdCard(String name, String idNumber) {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idNumber)) {
            // The ID number is checked locally first, and an invalid one sends no request.
            if (IdCardValidator.isValid(idNumber)) {
                PhoneBindApi.bindIdCard(name, idNumber, idAuthHandler);
            } else {
                MidDialog.showToast("身份证号无效");
            }
        } else {
            MidDialog.showToast("姓名/身份证不能为空");
        }
    }

    @Override
    public void openCommunityApp() {
        // Opens the forum's community app with the fixed argument 1.
        channelApi.getMidForum().openCommunityApp(1);
    }

    @Override
    public void payByAlipay() {
        OrderApi.createAliOrder(payOrder.oid, aliOrderHandler);
    }

    @Override
    public void openCustomerService() {
        MidConfig config = ConfigManager.getInstance().getConfig();
        // With no loaded config the action returns without any toast.
        if (config == null) {
            return;
        }
        CustomerServiceManager.openCustomerService(context, config, eventParams);
    }

    @Override
    public void payByWeChat() {
        OrderApi.createWxOrder(payOrder.oid, wxOrderHandler);
    }

    @Override
    public void confirmLogoff() {
        MidDialog.showConfirmDialog("注销账号提示", "账号注销后，7天内你可以联系客服撤回注销，7天过后将永久注销账号，你确定要注销账号？",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Confirming does nothing unless a login result with a uid is held.
                        if (null != loginInfo && null != loginInfo.uid) {
                            LogoffApi.logoffUser(loginInfo.uid, new IMidApiHandler<MidResult>() {
                                @Override
                                public void onResult(MidResult result) {
                                    // The server message is shown for both outcomes; only success
                                    // closes the dialog and logs the channel out.
                                    MidDialog.showToast(result.msg);
                                    if (result.ret == 0) {
                                        view.cancelDialog();
                                        channelApi.onLogout();
                                    }
                                }
                            });
                        }
                    }
                }, null);
    }

    @Override
    public void onClose() {
        // Behaves the same as hideDialog: it closes the current dialog.
        view.cancelDialog();
    }
}
