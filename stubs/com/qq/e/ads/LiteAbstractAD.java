// Stand-in for the GDT ad SDK's ad base, which no registry serves: no bidding, so the price is unknown.
package com.qq.e.ads;

public abstract class LiteAbstractAD {
    public int getECPM() { return -1; }

    public String getECPMLevel() { return null; }
}
