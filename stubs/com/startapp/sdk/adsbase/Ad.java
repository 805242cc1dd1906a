// Stand-in for the StartApp SDK ad type: what ad listeners receive. It carries nothing here.
package com.startapp.sdk.adsbase;

public class Ad {
}
