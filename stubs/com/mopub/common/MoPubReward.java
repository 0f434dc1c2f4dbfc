// Stand-in for the MoPub mediation SDK's reward: a label and an amount.
package com.mopub.common;

public class MoPubReward {
    public final String label;
    public final int amount;

    private MoPubReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public static MoPubReward success(String label, int amount) {
        return new MoPubReward(label, amount);
    }

    @Override
    public String toString() {
        return label + " x " + amount;
    }
}
