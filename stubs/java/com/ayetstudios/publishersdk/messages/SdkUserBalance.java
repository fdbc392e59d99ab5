// Stand-in for the ad SDK's balance message (an ad service, not served).
package com.ayetstudios.publishersdk.messages;

public final class SdkUserBalance {
    public final int availableBalance;
    public final int spentBalance;
    public final int pendingBalance;

    public SdkUserBalance(int availableBalance, int spentBalance, int pendingBalance) {
        this.availableBalance = availableBalance;
        this.spentBalance = spentBalance;
        this.pendingBalance = pendingBalance;
    }
}
