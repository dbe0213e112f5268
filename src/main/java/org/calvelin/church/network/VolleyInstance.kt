package org.calvelin.church.network

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * Holds the app's one Volley queue. getRequestQueue returns null until init has run.
 */
object VolleyInstance {
    private var requestQueue: RequestQueue? = null

    fun init(context: Context) {
        requestQueue = Volley.newRequestQueue(context.applicationContext)
    }

    fun getRequestQueue(): RequestQueue? {
        return requestQueue
    }
}
