/*
 * Base activity that the screens here extend: onCreate sets a shared frame layout and prepares
 * Gson, preferences and the Volley queue. A subclass calls super.onCreate first and then
 * setContent to inflate its own layout into the frame's ViewStub. The progress overlay and dialog
 * helpers act on that same frame.
 */
package org.calvelin.church.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson

import org.calvelin.church.R
import org.calvelin.church.network.VolleyInstance
import org.calvelin.church.util.pref.SharedPreferences

open class Basectivity : AppCompatActivity() {

    lateinit var gson: Gson
    lateinit var mCtx: Context
    lateinit var pref: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        mCtx = this

        // Creates Gson only when gson is not yet set, so a subclass that assigns gson before
        // calling super.onCreate keeps its own instance.
        if(!this::gson.isInitialized)
            gson = Gson()

        pref = SharedPreferences.getInstance(mCtx)

        // Initializes only when getRequestQueue returns null, so later activities reuse the queue
        // the first one made.
        if (VolleyInstance.getRequestQueue() == null)
            VolleyInstance.init(mCtx)
    }

    /**
     * Call at most once, after onCreate: inflating replaces the ViewStub, so a second lookup of
     * base_view finds nothing and the non-null val fails.
     */
    fun setContent(layout:Int){
        val v : ViewStub = findViewById(R.id.base_view)
        v.layoutResource = layout
        v.inflate()
    }

    /**
     * Both progress helpers look up base_progressbar from activity_base, so they rely on that
     * layout still being the content view.
     */
    fun openProgressbar() {
        val rl = findViewById<RelativeLayout>(R.id.base_progressbar)
        rl.visibility = View.VISIBLE
    }

    fun closeProgressbar() {
        val rl = findViewById<RelativeLayout>(R.id.base_progressbar)
        rl.visibility = View.GONE
    }

	/**
	 * Every overload builds a non-cancelable dialog, so the user can leave only through a button;
	 * click runs on OK.
	 */
	protected fun setDialog(message: String, click: DialogInterface.OnClickListener) {
		AlertDialog.Builder(this)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.COMMON_OK), click)
				.create()
				.show()
	}

	protected fun setDialog(title: String,
                                        message: String,
                                        click: DialogInterface.OnClickListener) {
		AlertDialog.Builder(this)
				.setTitle(title)
				.setCancelable(false)
				.setMessage(message)
				.setPositiveButton(getString(R.string.COMMON_OK), click)
				.create()
				.show()
	}

	/**
	 * Two-button variant: click handles OK and click2 handles Cancel. Unlike the other overloads,
	 * it is public.
	 */
	fun setDialog(title: String,
                              message: String,
                              click: DialogInterface.OnClickListener,
                              click2: DialogInterface.OnClickListener) {
		AlertDialog.Builder(this)
				.setTitle(title)
				.setCancelable(false)
				.setMessage(message)
				.setPositiveButton(getString(R.string.COMMON_OK), click)
				.setNegativeButton(getString(R.string.COMMON_CANCEL), click2)
				.create()
				.show()
	}
}
