// Stand-in for the User Messaging Platform consent SDK (part of an ad service, not rebuilt here):
// no consent form is needed or shown.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
