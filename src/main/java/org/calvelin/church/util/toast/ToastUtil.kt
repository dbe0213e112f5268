/*
 * Shows short or long toasts from a string resource id or from text, and each call first cancels
 * the toast kept in the shared field, then shows a new one and stores it there.
 */
package org.calvelin.church.util.toast

import android.content.Context
import android.widget.Toast

object ToastUtil {
    /**
     * Last toast shown by any method here; null before the first call.
     */
    var toast: Toast? = null

    fun setToast(context: Context, msg: Int) {
        toast?.apply {
            try {
                // Any exception from cancel is swallowed, so the new toast still shows.
                cancel()
            }catch (e:Exception){

            }
        }
        // Here msg is a string resource id, not a number to display.
        toast=Toast.makeText(context, msg, Toast.LENGTH_SHORT)
        toast!!.show()
    }


    fun setToast(context: Context, msg: String?) {
        toast?.apply {
            try {
                cancel()
            }catch (e:Exception){

            }
        }
        toast=Toast.makeText(context, msg, Toast.LENGTH_SHORT)
        toast!!.show()
    }

    fun setToastLong(context: Context, msg: Int) {
        toast?.apply {
            try {
                cancel()
            }catch (e:Exception){

            }
        }
        toast=Toast.makeText(context, msg, Toast.LENGTH_LONG)
        toast!!.show()
    }

    fun setToastLong(context: Context, msg: String?) {
        toast?.apply {
            try {
                cancel()
            }catch (e:Exception){

            }
        }
        toast=Toast.makeText(context, msg, Toast.LENGTH_LONG)
        toast!!.show()
    }

}
