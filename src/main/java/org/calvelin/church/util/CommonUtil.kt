package org.calvelin.church.util

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.util.Base64
import android.util.Log
import java.security.MessageDigest

object CommonUtil {
    private val TAG = CommonUtil::class.java.simpleName

    /**
     * 1 on Wi-Fi, 2 on mobile data, 3 on any other connected network, 0 when there is none.
     */
    fun getOnlineType(context: Context): Int {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        if (info == null || !info.isConnected) return 0
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> 1
            ConnectivityManager.TYPE_MOBILE -> 2
            else -> 3
        }
    }

    /**
     * Logs and returns the Base64 SHA hash of the app's signing key (the key hash that the sign-in
     * consoles ask for); null when the app has no signature.
     */
    fun getHashKey(context: Context): String? {
        var key: String? = null
        try {
            val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            for (signature in info.signatures ?: emptyArray()) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                key = Base64.encodeToString(md.digest(), Base64.NO_WRAP)
                Log.d(TAG, "HashKey : $key")
            }
        } catch (e: Exception) {
            Log.e(TAG, "HashKey", e)
        }
        return key
    }

    fun isServiceRunning(context: Context, className: String): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return am.getRunningServices(Int.MAX_VALUE).any { it.service.className == className }
    }

    /**
     * Play time text: mm:ss, or h:mm:ss from an hour on.
     */
    @JvmStatic
    fun getChangeTime(time: Long): String {
        val sec = time / 1000
        val h = sec / 3600
        val m = sec % 3600 / 60
        val s = sec % 60
        return if (h > 0) String.format("%d:%02d:%02d", h, m, s) else String.format("%02d:%02d", m, s)
    }
}
