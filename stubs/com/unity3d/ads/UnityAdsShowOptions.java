// Stand-in for the Unity Ads SDK show options: no options are used here.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
