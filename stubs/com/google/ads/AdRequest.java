/* Stand-in for the legacy AdMob SDK's ad request. */
package com.google.ads;

public class AdRequest {
}
