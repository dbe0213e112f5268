/*
 * Plays a Vimeo video full-screen. It reads the video id from the "id" extra, requests the player
 * config JSON for that id, takes an HLS stream URL from it, and gives that URL to the VideoView.
 * The progress overlay shows before the request and hides once the player is prepared or a failure
 * ends the screen. Both failure paths, a Volley error or a config without the expected URL, show a
 * toast and finish; reaching the end of the video also finishes.
 */
package org.calvelin.church.activity

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import android.widget.MediaController
import android.widget.VideoView

import com.android.volley.Request
import com.android.volley.VolleyError
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.google.gson.GsonBuilder

import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException

import javax.net.ssl.SSLContext

import org.calvelin.church.Constants
import org.calvelin.church.R
import org.calvelin.church.network.APIUtil
import org.calvelin.church.util.toast.ToastUtil
import org.calvelin.church.vo.Vimeo.ResTosVimeo

class VideoActivity : Basectivity(), MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private var videoId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent(R.layout.activity_video)

        // Keeps the screen awake and hides the status bar for the whole playback.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // One VideoView gets the controller and both listeners, so preparation and completion come
        // back to this activity.
        val mediaController = MediaController(this)
        findViewById<VideoView>(R.id.video_view).setMediaController(mediaController)
        findViewById<VideoView>(R.id.video_view).setOnPreparedListener(this)
        findViewById<VideoView>(R.id.video_view).setOnCompletionListener(this)

        // Null if the extra is missing; String.format then puts the text "null" into the URL.
        videoId = intent.getStringExtra("id");

        NetworkRequestVideo(videoId);
    }

    private fun NetworkRequestVideo(id: String?) {
        openProgressbar();

        // Update the security provider and set up a TLSv1.2 context
        try {
            // installIfNeeded updates the device security provider through Google Play services.
            // Each of the four exceptions below is only printed, and the request still runs.
            ProviderInstaller.installIfNeeded(getApplicationContext());
            val sslContext =  SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (e: GooglePlayServicesRepairableException) {
            e.printStackTrace();
        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace();
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace();
        } catch (e: KeyManagementException) {
            e.printStackTrace();
        }

        val formatUrl = String.format(Constants.VimeoBase, id)
        APIUtil.getHttpRequestVO(this, Request.Method.GET, formatUrl, null, response_Video, response_error_Video)
    }

    var response_Video: APIUtil.ResponseListener = object : APIUtil.ResponseListener() {
        override fun onResponse(response: String) {
            super.onResponse(response)

            // Setting the URI below starts asynchronous preparation, which ends in onPrepared. The
            // overlay stays up until then.
            val vimeo = GsonBuilder().create().fromJson(response, ResTosVimeo::class.java)

            // A missing object anywhere in the chain, or a null url, takes the else branch.
            val getUrl = vimeo?.request?.files?.hls?.cdns?.akfire_interconnect_quic?.url
            if (getUrl != null) {
                findViewById<VideoView>(R.id.video_view).setVideoURI(Uri.parse(getUrl))
            } else {
                closeProgressbar();
                ToastUtil.setToast(mCtx, getString(R.string.video_error));
                finish();
            }
        }
    }

    /**
     * The error path matches the missing-URL branch: hide the overlay, show the toast, finish.
     */
    var response_error_Video: APIUtil.ResponseErrorListener = object : APIUtil.ResponseErrorListener() {
        override fun onErrorResponse(error: VolleyError) {
            super.onErrorResponse(error);

            closeProgressbar();
            ToastUtil.setToast(mCtx, getString(R.string.video_error));
            finish();
        }
    }

    /**
     * Playback starts only after preparation, and on success this is where the overlay closes.
     */
    override fun onPrepared(mp: MediaPlayer) {
        closeProgressbar()
        mp.start()
    }

    /**
     * Closes the screen as soon as the video ends.
     */
    override fun onCompletion(mp: MediaPlayer) {
        finish()
    }
}
