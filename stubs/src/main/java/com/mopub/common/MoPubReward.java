/*
 * Stand-in for MoPub's MoPubReward (com.mopub.common): what a completed rewarded video earns.
 * The stand-in's videos earn nothing in particular.
 */
package com.mopub.common;

public final class MoPubReward {
}
