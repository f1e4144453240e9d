/*
 * Stand-in for Unity Ads' IUnityAdsListener (com.unity3d.ads): the events of UnityAds.
 */
package com.unity3d.ads;

public interface IUnityAdsListener {

	void onUnityAdsReady(String placementId);

	void onUnityAdsStart(String placementId);

	void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

	void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
