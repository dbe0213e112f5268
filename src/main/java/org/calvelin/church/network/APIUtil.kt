/*
 * Sends HTTP requests through the shared Volley queue and passes the raw response body as a string
 * to listeners that the caller supplies. Callers use getHttpRequestVO, which logs the request and
 * hands it to Network. Network wraps the request in a StringRequest with an empty header map and
 * the given map as form parameters. It sets a 25-second timeout with no retries, then queues the
 * request, initialising VolleyInstance first if it has no queue yet.
 */
package org.calvelin.church.network

import android.content.Context
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.StringRequest
import org.json.JSONException
import java.io.UnsupportedEncodingException

object APIUtil {

    internal val TAG = APIUtil::class.java.simpleName
    private var mContext: Context? = null


    /**
     * Default success listener that only logs the body at debug level; it is open so callers can
     * subclass it and override onResponse.
     */
    open class ResponseListener : Response.Listener<String> {
        override fun onResponse(response: String) {
            Log.d(TAG, "# onSuccess.response : $response")
        }
    }

    open class ResponseErrorListener : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError) {
            Log.d(TAG, "# onFailure.errorResponse : " + error.message)
        }
    }

    /**
     * methode is a Volley Request.Method constant and tos is the URL; obj may be null, and
     * getParams then returns null.
     */
    fun getHttpRequestVO(mCtx: Context, methode: Int, tos: String, obj: Map<String, String>?,
                         response: Response.Listener<String>,
                         response_error: Response.ErrorListener) {

        mContext = mCtx.applicationContext
        val map: HashMap<String, String> = HashMap()
        Log.d(TAG, "# Tos : " + tos)
        Log.d(TAG, "# headerStr : $map")
        Log.d(TAG, "# bodyStr : $obj")

        Network(mCtx, methode, tos, obj, map, response, response_error)
    }

    private fun Network(mCtx: Context, methode: Int, tos: String, obj: Map<String, String>?,
                        headers: HashMap<String, String>,
                        response: Response.Listener<String>,
                        response_error: Response.ErrorListener) {

        val stringRequest: StringRequest = object : StringRequest(methode, tos,
                response, response_error) {

            override fun getHeaders(): HashMap<String, String> {
                return headers
            }

            override fun getParams(): Map<String, String>? {
                return obj
            }

            // Decodes the body as UTF-8 whatever charset the response headers declare, and keeps
            // the cache metadata from those headers on the result.
            override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
                try {
                    Log.d(TAG, "# onSuccess.headers : " + response.headers)
                    val jsonString = String(response.data, Charsets.UTF_8)
                    return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response))

                } catch (e: UnsupportedEncodingException) {
                    return Response.error(ParseError(e))
                } catch (je: JSONException) {
                    return Response.error(ParseError(je))
                }

            }
        }

        // Set Retry Policy
        stringRequest.retryPolicy = DefaultRetryPolicy(1000 * 25, 0, 0f)

        // Request Queue Buffer
        if (VolleyInstance.getRequestQueue() != null) {
            VolleyInstance.getRequestQueue()?.add(stringRequest)
        } else {
            // Only reached when no queue exists yet; if the queue is still null after init, the
            // safe call skips add, so the request is never sent and neither listener fires.
            VolleyInstance.init(mCtx)
            VolleyInstance.getRequestQueue()?.add(stringRequest)
        }

    }

}
