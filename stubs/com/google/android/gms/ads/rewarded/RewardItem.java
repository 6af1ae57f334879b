// Stands in for Google Mobile Ads' RewardItem: the reward of a rewarded ad.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
