// Stand-in for the TapTap login SDK, which no registry serves: no network, no TapTap app; the
// answer is posted on the main looper, as the user comes back from the TapTap app.
package com.taptap.sdk.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;

public final class TapTapLogin {
    /** The account that the device's TapTap app is signed in with; null: the user cancels the login. */
    public static TapTapAccount appAccount;
    /** The account kept from the last login. */
    public static TapTapAccount cachedAccount;

    public static void loginWithScopes(Activity activity, String[] scopes, TapTapCallback<TapTapAccount> callback) {
        TapTapAccount account = appAccount;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (account == null) {
                callback.onCancel();
                return;
            }
            cachedAccount = account;
            callback.onSuccess(account);
        });
    }

    public static TapTapAccount peekCachedTapAccount() {
        return cachedAccount;
    }
}
