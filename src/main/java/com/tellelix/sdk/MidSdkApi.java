/*
 * Acts as the channel API: it drives the login and real-name dialogs, limits top-ups by age and
 * reports account events on logout and exit. initUI links a LoginPresenter and a DialogController
 * to each other, and to this object through channelApi. Most overrides read the presenter's
 * loginInfo and flags and then open dialogs. onToken can hold a login back until an ID card is
 * bound. isRecharge checks cached real-name data against the price before payment. An
 * UnderAgeLimit callback stops its timer and then shows an exit or tourist-registration dialog.
 */
package com.tellelix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.tellelix.api.ActivationApi;
import com.tellelix.api.ApiManager;
import com.tellelix.common.IMidApiHandler;
import com.tellelix.common.IMidHandler;
import com.tellelix.common.MidBaseChannelApi;
import com.tellelix.common.MidCache;
import com.tellelix.common.MidDialog;
import com.tellelix.config.ConfigManager;
import com.tellelix.entity.MidEventParams;
import com.tellelix.entity.MidPayParams;
import com.tellelix.entity.result.MidLoginResult;
import com.tellelix.entity.result.MidOrderResult;
import com.tellelix.entity.result.MidRealNameResult;
import com.tellelix.entity.result.MidResult;
import com.tellelix.forum.IMidForum;
import com.tellelix.log.MidLog;
import com.tellelix.protocol.DefaultMidProtocol;
import com.tellelix.protocol.IMidProtocol;
import com.tellelix.protocol.IMidProtocolCallback;
import com.tellelix.sdk.account.LogoffApi;
import com.tellelix.sdk.account.UserActionReporter;
import com.tellelix.sdk.cs.CustomerServiceImpl;
import com.tellelix.sdk.cs.CustomerServiceManager;
import com.tellelix.sdk.dialog.DialogController;
import com.tellelix.sdk.entity.UserCache;
import com.tellelix.sdk.forum.MidForumImpl;
import com.tellelix.sdk.mg.MidMiniGameActivity;
import com.tellelix.sdk.underage.UnderAgeCallback;
import com.tellelix.sdk.underage.UnderAgeLimit;

/**
 * Channel implementation that adds login gating, real-name checks and age-based payment limits.
 * mDialogController and mPresenter are only assigned in initUI, so every method that uses them
 * needs initUI to have run first.
 */
public class MidSdkApi extends MidBaseChannelApi {
    /**
     * Holds the login state that most overrides read: loginInfo, loginRequested, loginPending,
     * eventParams, loginResult and loginCallback. onLogout sets eventParams and loginInfo back to
     * null.
     */
    private LoginPresenter mPresenter;
    protected DialogController mDialogController;
    /**
     * Registered with UnderAgeLimit in both init and _init. Each prompt stops the limit timer
     * before showing its dialog.
     */
    private final UnderAgeCallback limitListener = new UnderAgeCallback() {
        @Override
        public void showMessage(String message) {
            UnderAgeLimit.getInstance().stopTimer();
            MidDialog.showExitDialog(message, getExitApiHandler());
        }

        @Override
        public void onCancel() {
            // Cancelling the under-age prompt counts as a successful exit: ret 0 goes straight to
            // the exit handler.
            MidResult result = new MidResult();
            result.ret = 0;
            getExitApiHandler().onResult(result);
        }

        @Override
        public void showRegisterPrompt(String message) {
            UnderAgeLimit.getInstance().stopTimer();
            // Needs initUI to have run, since mDialogController is only created there.
            mDialogController.showTouristRegister(message);
        }
    };

    public MidSdkApi() {
        setLifeCycle(new MidSdkLifeCycle());
    }

    public void register(boolean real) {
        // The flag is passed to the phone-registration dialog unchanged.
        mDialogController.showPhoneRegister(real);
    }

    @Override
    public IMidForum createForum(Context context) {
        return new MidForumImpl(context, getMidConfig());
    }

    @Override
    public void init(Context context) {
        // The user cache and age limiter are set up before success is reported. The server config
        // request and the forum and customer-service objects are created only after the init
        // handler has received ret 0.
        UserCache.init(context);
        MidResult result = new MidResult();
        result.ret = 0;
        UnderAgeLimit.init(limitListener);
        getInitApiHandler().onResult(result);
        configInit();
        this.setMidForum(new MidForumImpl(context, getMidConfig()));
        this.setCustomerService(
                new CustomerServiceImpl(context, getMidConfig()));
    }

    @Override
    public void onExit() {
        MidDialog.showExitConfirm(getExitApiHandler());
    }

    @Override
    public void _init(Context context) {
        // Unlike init, this path reports nothing to the init handler and builds the dialog UI
        // itself.
        UserCache.init(context);
        UnderAgeLimit.init(limitListener);
        ConfigManager.getInstance().requestServerConfig(LogoffApi.getAppConfigRequest());
        this.setMidForum(new MidForumImpl(context, getMidConfig()));
        this.setCustomerService(
                new CustomerServiceImpl(context, getMidConfig()));
        initUI(context);
    }
    @Override
    public void configInit() {
        ConfigManager.getInstance().requestServerConfig(LogoffApi.getAppConfigRequest());
    }

    protected void initUI(Context context) {
        mPresenter = new LoginPresenter(context);
        // The presenter and controller hold references to each other, and CustomerServiceManager
        // gets the controller as its dot listener, so all must be created together.
        mPresenter.channelApi = this;
        mDialogController = new DialogController(context, mPresenter);
        CustomerServiceManager.setDotListener(mDialogController);
        mPresenter.view = mDialogController;
    }

    @Override
    public boolean onInterceptInit(final Context context, IMidHandler apiHandler) {
        // The UI is built before any early return, so mPresenter exists for the onDisagree
        // callback below and for later calls.
        initUI(context);
        // A custom protocol skips the built-in agreement dialog
        Object cache = MidCache.getCache("mid.custom.protocol");
        // Only a Boolean true under this key skips the agreement. Any other cached value falls
        // through to the flag check.
        if (cache instanceof Boolean && (Boolean) cache) {
            return false;
        }
        // A nonzero shared flag shows the default protocol. Agreeing continues init through
        // ApiManager.onInit, and disagreeing asks the presenter to confirm exit.
        if(MidCache.getSharedInt("mid.agreement.flag") != 0) {

            IMidProtocol protocol = new DefaultMidProtocol();
            protocol.setCallback(new IMidProtocolCallback() {
                @Override
                public void onAgree() {
                    ApiManager.onInit(context);
                }

                @Override
                public void onDisagree() {
                    mPresenter.confirmExit();
                }
            });
            protocol.hasAgreeProtocol(context);
            // True only on the path that shows the protocol dialog. Both other paths return false.
            return true;
        }
        return false;
    }

    @Override
    public void onLogin() {
        mDialogController.initDialogs();
    }

    @Override
    public void onRealName() {
        // With idAuth above zero, the bind dialog opens only when cached real-name info exists and
        // reports hasIdAuth 0. Otherwise nothing happens, and the base handling runs only when
        // idAuth is 0 or below.
        if (mPresenter.loginInfo.idAuth > 0) {
            MidRealNameResult cache = MidCache.getCache("mid_real_name_info", MidRealNameResult.class);
            if (cache != null && cache.hasIdAuth == 0) {
                mDialogController.showBindIdCard();
            }
        } else {
            super.onRealName();
        }
    }

    @Override
    public void onLogout() {
        MidResult result = new MidResult();
        result.ret = 0;
        // Dialogs and the login state are cleared, and the logout handler is told, before the
        // under-age timer stops.
        mDialogController.cancelDialog();
        mDialogController.hideFloat();
        mDialogController.clearLoginState();
        getLogoutApiHandler().onResult(result);
        UnderAgeLimit.getInstance().stopTimer();
        if (mPresenter != null && mPresenter.loginInfo != null) {
            mPresenter.eventParams = null;
            // An empty userName reports a register event, and a set userName reports a plain
            // event. Either is reported only when isNewIdAuth is set.
            if (TextUtils.isEmpty(mPresenter.loginInfo.userName)) {
                if (mPresenter.loginInfo.isNewIdAuth) {
                    UserActionReporter.reportRegisterEvent(mPresenter.loginInfo.uid);
                }
            } else {
                if (mPresenter.loginInfo.isNewIdAuth) {
                    UserActionReporter.reportEvent(mPresenter.loginInfo.uid);
                }
            }
            mPresenter.loginInfo = null;
        }
    }

    @Override
    public boolean onToken(MidLoginResult loginResult, final IMidApiHandler<MidLoginResult> apiHandler) {
        if (mPresenter.loginInfo != null) {
            MidLog.d("real info:" + mPresenter.loginInfo.idAuth + "," + mPresenter.loginInfo.hasIdAuth + mPresenter.loginRequested);
            // A user who needs ID auth but has none, with no loginRequested, gets an alert whose
            // button forces ID-card binding. The result and callback are kept on the presenter
            // with loginPending set, and false is returned instead of the final true.
            if (mPresenter.loginInfo.idAuth > 0 && mPresenter.loginInfo.hasIdAuth == 0 && !mPresenter.loginRequested) {
                MidDialog.showAlert("实名认证提示",
                        "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》和《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，未实名认证的账号无法体验游戏，请使用有效身份证件进行实名认证。", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mDialogController.showForceBindIdCard();
                            }
                        });
                mPresenter.loginResult = loginResult;
                mPresenter.loginCallback = apiHandler;
                mPresenter.loginPending = true;
                return false;
            }

            // On the path that returns true, the mini-game screen starts when the presenter
            // flagged it, using the config context as an Activity.
            if (mPresenter.miniGameRequested) {
                MidMiniGameActivity.start(((Activity) getMidConfig().context));
            }

            // The phone-binding dialog is shown only when loginRequested is false and the login
            // info has no phone.
            if (!mPresenter.loginRequested && TextUtils.isEmpty(mPresenter.loginInfo.phone)) {
                mDialogController.showBoundPhone();
            }
        }
        return true;
    }

    @Override
    public boolean isRecharge(MidPayParams data) {
        MidRealNameResult result = MidCache.getCache("mid_real_name_info", MidRealNameResult.class);
        // With no cached real-name info, or an age of 18 or more, payment is allowed.
        if (result != null && result.age < 18) {
            // For users needing ID auth, a set loginRequested flag shows the tourist-cancel
            // dialog. Otherwise, an unbound ID clears loginPending and shows the bind dialog, and
            // either case blocks payment.
            if (mPresenter.loginInfo.idAuth > 0) {
                if (mPresenter.loginRequested) {
                    mDialogController.showTouristCancel();
                    return false;
                } else if (result.hasIdAuth == 0) {
                    mPresenter.loginPending = false;
                    mDialogController.showBindIdCard();
                    return false;
                }
            }

            // Age limits are checked in order: under 8 is always refused, 8 to 15 is refused above
            // 50, and 16 to 17 above 100. For example, age 15 with price 60 fails the second
            // check. Age 10 with price 40 passes both of the last two checks.
            if (result.age < 8) {
                MidDialog.showToast("未满8周岁用户不能充值");
                return false;
            } else if (result.age < 16 && data.price > 50) {
                MidDialog.showToast("8周岁以上未满16周岁用户，单次充值上限50元人民币");
                return false;
            } else if (data.price > 100) {
                MidDialog.showToast("16周岁以上未满18周岁用户，单次充值上限100元人民币");
                return false;
            }
        }
        return true;
    }

    @Override
    public void onPay(MidOrderResult value) {
        mPresenter.pay(value, getPayApiHandler());
    }

    @Override
    public void onEvent(MidEventParams params) {
        // The params are always stored. Only type 1 prepares activation and refreshes customer
        // service with them.
        mPresenter.eventParams = params;
        if (params.type == 1) {
            ActivationApi.prepare();
            CustomerServiceManager.setParamsAndRefresh(params);
        }
    }

    @Override
    public boolean onConfirmExit() {
        // Returns true only when an event is reported. With an empty userName, isNewIdAuth must be
        // set. With a userName, hasIdAuth must also be 1.
        if (mPresenter.loginInfo != null && mPresenter.loginInfo.idAuth > 0) {
            //实名认证
            if (TextUtils.isEmpty(mPresenter.loginInfo.userName)) {
                if (mPresenter.loginInfo.isNewIdAuth) {
                    UserActionReporter.reportLogoutEvent(mPresenter.loginInfo.uid);
                    return true;
                }
            } else {
                if (mPresenter.loginInfo.hasIdAuth == 1) {
                    if (mPresenter.loginInfo.isNewIdAuth) {
                        UserActionReporter.reportEventSimple(mPresenter.loginInfo.uid);
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
