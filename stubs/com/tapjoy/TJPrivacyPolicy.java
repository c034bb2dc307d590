// Stand-in for the Tapjoy ad network SDK (not served): the consent holder.
package com.tapjoy;

public class TJPrivacyPolicy {
    public String userConsent;

    public void setUserConsent(String consent) {
        userConsent = consent;
    }
}
