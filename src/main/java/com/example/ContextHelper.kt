/*
 * Builds the broker trigger params: the app package, the device type in lower case ("android"),
 * and the default semantic version as text.
 */
package com.example

import android.app.Activity

object ContextHelper {
    /**
     * What the broker's login is triggered from: this app and this SDK.
     */
    fun getBrokerTriggerDataParams(activity: Activity): HashMap<String, String> =
        hashMapOf(
            "packageName" to activity.packageName,
            "deviceType" to GatewayInfo.deviceType().lowercase(),
            "sdkVersion" to SemanticVersion.DEFAULT.toString(),
        )
}
