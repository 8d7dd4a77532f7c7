// Stand-in for the optional licence verification part (com.appsflyer.lvl) that the served
// af-android-sdk refers to and no registry here serves. Only the members the SDK calls; there is
// no licence server here, so every check is refused through the listener's failure callback.
package com.appsflyer.lvl;

import android.content.Context;

public final class AppsFlyerLVL {
    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    private AppsFlyerLVL() {
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new Exception("No licence server: the check is refused"));
    }
}
