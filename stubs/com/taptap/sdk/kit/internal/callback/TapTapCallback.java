// Stand-in for the TapTap SDK's callback type, which no registry serves.
package com.taptap.sdk.kit.internal.callback;

import com.taptap.sdk.kit.internal.exception.TapTapException;

public interface TapTapCallback<T> {
    void onSuccess(T result);

    void onFail(TapTapException e);

    void onCancel();
}
