// Stand-in for the TapTap login SDK's account, which no registry serves.
package com.taptap.sdk.login;

public final class TapTapAccount {
    private final String name;
    private final String openId;

    public TapTapAccount(String name, String openId) {
        this.name = name;
        this.openId = openId;
    }

    public String getName() { return name; }

    public String getOpenId() { return openId; }
}
