/*
 * Splash screen: it starts crash reporting and subscribes to the "android" push topic. When
 * CommonUtil reports a connection, it opens MainActivity on the base site after one second.
 * Otherwise it shows a blocking error dialog whose OK button closes this screen.
 */
package org.calvelin.church.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler

import com.crashlytics.android.Crashlytics
import com.google.firebase.messaging.FirebaseMessaging

import io.fabric.sdk.android.Fabric

import org.calvelin.church.R
import org.calvelin.church.util.CommonUtil

class IntroActivity : Basectivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Fabric.with(this@IntroActivity, Crashlytics())

        // Replaces the activity_base frame set by Basectivity, so the base_view stub and progress
        // overlay are absent here.
        setContentView(R.layout.activity_intro)

        FirebaseMessaging.getInstance().subscribeToTopic("android")

        // A result of 0 or less counts as offline.
        if (CommonUtil.getOnlineType(mCtx) > 0)
            // The delay is one second, and the screen finishes right after handing off so Back
            // does not return to it.
            Handler().postDelayed ({
                val intent = Intent(mCtx, MainActivity::class.java)
                intent.putExtra("URL", "https://church.app.example")
                startActivity(intent)
                finish()
            }, 1000)
        else {
            AlertDialog.Builder(mCtx)
                    .setTitle(getString(R.string.COMMON_NOTI))
                    .setMessage(getString(R.string.network_error))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.COMMON_OK)) { di, which -> di.dismiss();finish() }
                    .create()
                    .show()
        }

        CommonUtil.getHashKey(mCtx)
    }
}
