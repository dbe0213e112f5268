/*
 * Receives a deep-link Intent, rebuilds the link's query onto the DIRECTURL endpoint, and forwards
 * it to MainActivity as the "URL" extra before closing itself. An Intent without a data Uri is
 * only logged, and the screen closes.
 */
package org.calvelin.church.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log

import org.calvelin.church.Constants

class BranchActivity : Basectivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        handleScheme(super.getIntent())
    }

    private fun handleScheme(intent: Intent?) {
        intent?.data?.let {
            Log.e(TAG, "called HandleScheme()")

            // Example: a link ending in ?id=7 gives DIRECTURL + "id=7". A Uri with no query gives
            // DIRECTURL alone.
            val fullUrl = Constants.DIRECTURL + (it.query ?: "")
            val i: Intent = Intent().apply {
                setClass(this@BranchActivity, MainActivity::class.java)
                putExtra("URL", fullUrl)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            startActivity(i)
            finish()
        } ?: goodbye("uri may not be null")
    }

    private fun goodbye(message: String? = "") {
        Log.e(TAG, message ?: "")
        finish()
    }

    companion object {
        private val TAG = BranchActivity::class.java.simpleName
    }
}
