/*
 * Creates and caches one instance of each dialog view per Context, with a fixed small key for each
 * getter. Every getter first asks getCachedView, which empties the whole cache when the Context
 * differs from the last one used. On a miss, the getter builds the view and stores it through
 * cacheView, which also attaches the shared click listener. The listener, cache and Context are
 * static and shared by all callers. getViewType reads a view's chain of previous styles to tell
 * registration opened from an identity-card dialog apart from other registration.
 */
package com.tellelix.sdk.ui.action;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.tellelix.sdk.dialog.DialogStyle;
import com.tellelix.sdk.f.dialog.AccountDialog;
import com.tellelix.sdk.f.dialog.AutoLoginView;
import com.tellelix.sdk.f.dialog.BindIdCardDialog;
import com.tellelix.sdk.f.dialog.BindIdCardPage;
import com.tellelix.sdk.f.dialog.BindPhonePage;
import com.tellelix.sdk.f.dialog.BoundPhoneDialog;
import com.tellelix.sdk.f.dialog.ChangePhonePage;
import com.tellelix.sdk.f.dialog.CustomerServicePage;
import com.tellelix.sdk.f.dialog.LoginPanel;
import com.tellelix.sdk.f.dialog.LoginView;
import com.tellelix.sdk.f.dialog.NoticePanel;
import com.tellelix.sdk.f.dialog.PayPanel;
import com.tellelix.sdk.f.dialog.ProtocolView;
import com.tellelix.sdk.f.dialog.SecurityPage;
import com.tellelix.sdk.f.dialog.YybPayPanel;
import com.tellelix.sdk.entity.UserCache;

public class ViewFactory {

    /**
     * Attached only when a view is first cached.
     */
    private static View.OnClickListener clickListener;
    /**
     * Each key belongs to exactly one getter. Keys 13 and 15 both hold a newBindIdCardDialog, as
     * separate instances.
     */
    private static final SparseArray<DialogStyle> views = new SparseArray<>();
    /**
     * The Context the cached views were built with, compared by identity, not equals.
     */
    private static Context viewsContext;

    /**
     * A dialog whose previous style is an AccountDialog, whose own previous style is a
     * BindIdCardDialog, gives 2. A null dialog, one with no previous style, or any other chain
     * gives 0. At most two steps back are examined.
     */
    public static int getViewType(DialogStyle dialog) {
        if (dialog != null && dialog.getPreviousStyle() != null) {
            // A direct BindIdCardDialog predecessor returns 2 without looking further back.
            if (dialog.getPreviousStyle() instanceof BindIdCardDialog) {
                return 2;
            }
            if (dialog.getPreviousStyle() instanceof AccountDialog) {
                DialogStyle parent = dialog.getPreviousStyle().getPreviousStyle();
                if (parent != null && parent instanceof BindIdCardDialog) {
                    return 2;
                }
            }
        }
        return 0;
    }
    /**
     * Only one Context's views are held at a time. Going from screen A to screen B and back to A
     * therefore rebuilds A's views rather than reusing them.
     */
    private static DialogStyle getCachedView(int number, Context context) {
        // Views made for another screen are dropped, so a closed screen is not kept alive.
        if (viewsContext != context) {
            views.clear();
            viewsContext = context;
        }
        // A miss returns null, which every getter treats as the signal to build and cache a new
        // view.
        return views.get(number, null);
    }
    public static DialogStyle getLoginView(Context context) {
        DialogStyle dialogStyle = getCachedView(4, context);
        if (dialogStyle == null) {
            // Built with the user list from UserCache at creation time. Later cache hits reuse
            // this instance without calling getUsers again.
            dialogStyle = new LoginView(context, UserCache.getUsers());
            cacheView(4, dialogStyle);
        }
        return dialogStyle;
    }

    /**
     * Every getter stores views only through here, so each cached view carries the listener that
     * was current when it was built.
     */
    private static void cacheView(int number, DialogStyle dialogStyle) {
        dialogStyle.setClickListener(clickListener);
        views.put(number, dialogStyle);
    }

    /**
     * Affects only views built after this call. Views already cached keep the earlier listener
     * until the Context changes and the cache is rebuilt, so this needs to run before the views
     * are first requested.
     */
    public static void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }
    public static DialogStyle getProtocolView(Context context) {
        DialogStyle dialogStyle = getCachedView(25, context);
        if (dialogStyle == null) {
            dialogStyle = new ProtocolView(context);
            cacheView(25, dialogStyle);
        }
        return dialogStyle;
    }
    public static DialogStyle getAutoLoginView(Context context) {
        DialogStyle dialogStyle = getCachedView(2, context);
        if (dialogStyle == null) {
            dialogStyle = new AutoLoginView(context);
            cacheView(2, dialogStyle);
        }
        return dialogStyle;
    }
    public static DialogStyle getRealNameFormView(Context context) {
        DialogStyle dialogStyle = getCachedView(26, context);
        if (dialogStyle == null) {
            // Key 26 uses BindIdCardPage.create while key 5 uses the constructor, so the two
            // getters return different instances even for the same Context.
            dialogStyle = BindIdCardPage.create(context);
            cacheView(26, dialogStyle);
        }
        return dialogStyle;
    }
    public static DialogStyle getIdCardFormView(Context context) {
        DialogStyle dialogStyle = getCachedView(5, context);
        if (dialogStyle == null) {
            dialogStyle = new BindIdCardPage(context);
            cacheView(5, dialogStyle);
        }
        return dialogStyle;
    }
    public static DialogStyle getBindIdCardView(Context context) {
        DialogStyle dialogStyle = getCachedView(15, context);
        if (dialogStyle == null) {
            dialogStyle = BindIdCardDialog.newBindIdCardDialog(context);
            cacheView(15, dialogStyle);
        }
        return dialogStyle;
    }
    public static DialogStyle getBoundPhoneView(Context context) {
        DialogStyle dialogStyle = getCachedView(6, context);
        if (dialogStyle == null) {
            dialogStyle = new BoundPhoneDialog(context);
            cacheView(6, dialogStyle);
        }
        return dialogStyle;
    }
    public static DialogStyle getCustomerServiceView(Context context) {
        DialogStyle dialogStyle = getCachedView(18, context);
        if (dialogStyle == null) {
            dialogStyle = new CustomerServicePage(context);
            cacheView(18, dialogStyle);
        }
        return dialogStyle;
    }
    public static DialogStyle getSecurityView(Context context) {
        DialogStyle dialogStyle = getCachedView(21, context);
        if (dialogStyle == null) {
            dialogStyle = new SecurityPage(context);
            cacheView(21, dialogStyle);
        }
        return dialogStyle;
    }
    public static DialogStyle getBindPhoneView(Context context) {
        DialogStyle dialogStyle = getCachedView(22, context);
        if (dialogStyle == null) {
            dialogStyle = BindPhonePage.newBindPage(context);
            cacheView(22, dialogStyle);
        }
        return dialogStyle;
    }
    public static DialogStyle getBindNewPhoneView(Context context) {
        DialogStyle dialogStyle = getCachedView(23, context);
        if (dialogStyle == null) {
            dialogStyle = BindPhonePage.newChangePage(context);
            cacheView(23, dialogStyle);
        }
        return dialogStyle;
    }
    public static DialogStyle getChangePhoneView(Context context) {
        DialogStyle dialogStyle = getCachedView(24, context);
        if (dialogStyle == null) {
            dialogStyle = new ChangePhonePage(context);
            cacheView(24, dialogStyle);
        }
        return dialogStyle;
    }
    public static DialogStyle getForceBindIdCardView(Context context) {
        DialogStyle dialogStyle = getCachedView(16, context);
        if (dialogStyle == null) {
            dialogStyle = BindIdCardDialog.newForceBindIdCardDialog(context);
            cacheView(16, dialogStyle);
        }
        return dialogStyle;
    }
    public static DialogStyle getTouristRegisterView(Context context) {
        DialogStyle dialogStyle = getCachedView(14, context);
        if (dialogStyle == null) {
            dialogStyle = BindIdCardDialog.newTouristRegisterDialog(context);
            cacheView(14, dialogStyle);
        }
        return dialogStyle;
    }
    public static DialogStyle getPhoneRegisterView(Context context) {
        DialogStyle dialogStyle = getCachedView(28, context);
        if (dialogStyle == null) {
            // Key 28 builds newPhoneRegister, while key 3 builds newPhoneRegisterDialog, the one
            // MenuRouter mode 2 opens.
            dialogStyle = AccountDialog.newPhoneRegister(context);
            cacheView(28, dialogStyle);
        }
        return dialogStyle;
    }
    public static DialogStyle getLoginPanel(Context context) {
        DialogStyle dialogStyle = getCachedView(1, context);
        if (dialogStyle == null) {
            dialogStyle = new LoginPanel(context);
            cacheView(1, dialogStyle);
        }
        return dialogStyle;
    }
    /**
     * MenuRouter modes 6 and 15 both open this view, so they get the same cached instance for one
     * Context.
     */
    public static DialogStyle getPasswordView(Context context) {
        DialogStyle dialogStyle = getCachedView(9, context);
        if (dialogStyle == null) {
            dialogStyle = AccountDialog.newModifyPasswordDialog(context);
            cacheView(9, dialogStyle);
        }
        return dialogStyle;
    }
    public static DialogStyle getNameRegisterView(Context context) {
        DialogStyle dialogStyle = getCachedView(8, context);
        if (dialogStyle == null) {
            dialogStyle = AccountDialog.newNameRegister(context);
            cacheView(8, dialogStyle);
        }
        return dialogStyle;
    }

    public static DialogStyle getPhoneRegisterDialogView(Context context) {
        DialogStyle dialogStyle = getCachedView(3, context);
        if (dialogStyle == null) {
            dialogStyle = AccountDialog.newPhoneRegisterDialog(context);
            cacheView(3, dialogStyle);
        }
        return dialogStyle;
    }
    public static DialogStyle getTouristCancelView(Context context) {
        DialogStyle dialogStyle = getCachedView(17, context);
        if (dialogStyle == null) {
            dialogStyle = BindIdCardDialog.newTouristCancelDialog(context);
            cacheView(17, dialogStyle);
        }
        return dialogStyle;
    }

    public static DialogStyle getNoticePanel(Context context) {
        DialogStyle dialogStyle = getCachedView(19, context);
        if (dialogStyle == null) {
            dialogStyle = new NoticePanel(context);
            cacheView(19, dialogStyle);
        }
        return dialogStyle;
    }
    public static DialogStyle getPayPanel(Context context) {
        DialogStyle dialogStyle = getCachedView(10, context);
        if (dialogStyle == null) {
            dialogStyle = new PayPanel(context);
            cacheView(10, dialogStyle);
        }
        return dialogStyle;
    }
    public static DialogStyle getRechargePanel(Context context) {
        DialogStyle dialogStyle = getCachedView(11, context);
        if (dialogStyle == null) {
            // Keys 11 and 12 are both built by YybPayPanel, through different factory methods, and
            // are cached separately.
            dialogStyle = YybPayPanel.createRechargePanel(context);
            cacheView(11, dialogStyle);
        }
        return dialogStyle;
    }
    public static DialogStyle getSelectPanel(Context context) {
        DialogStyle dialogStyle = getCachedView(12, context);
        if (dialogStyle == null) {
            dialogStyle = YybPayPanel.createSelectPanel(context);
            cacheView(12, dialogStyle);
        }
        return dialogStyle;
    }
    public static DialogStyle getBindIdCardFormView(Context context) {
        DialogStyle dialogStyle = getCachedView(7, context);
        if (dialogStyle == null) {
            dialogStyle = AccountDialog.newAccountDialog(context);
            cacheView(7, dialogStyle);
        }
        return dialogStyle;
    }
    /**
     * Uses the same factory as getBindIdCardView but key 13, so it yields a second, independent
     * instance.
     */
    public static DialogStyle getIdCardDialogView(Context context) {
        DialogStyle dialogStyle = getCachedView(13, context);
        if (dialogStyle == null) {
            dialogStyle = BindIdCardDialog.newBindIdCardDialog(context);
            cacheView(13, dialogStyle);
        }
        return dialogStyle;
    }
}
