// Stand-in for Google Analytics (com.google.android.gms:play-services-analytics-impl, not served):
// the install-referrer receiver. There is no analytics backend to report a campaign to, so it does
// nothing; the app's own ReferrerCatcher parses the referrer itself.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
