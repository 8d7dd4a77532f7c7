package app.startup2

import android.content.Context
import com.appsflyer.AppsFlyerLib

/**
 * Logs an in-app event, named by the web page, through the AppsFlyer SDK.
 */
object AppsFlyerBridge {
    @JvmStatic
    fun logEvent(context: Context, eventName: String) {
        AppsFlyerLib.getInstance().logEvent(context, eventName, emptyMap())
    }
}
