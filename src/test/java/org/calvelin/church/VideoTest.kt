/*
 * Covers video playback and HTTP requests. APIUtil is run against a local HTTP server through the
 * real Volley queue. VideoActivity is started from the page bridge while Volley's queue is swapped
 * for one whose network answers from a lambda. Volley does its work on its own threads and
 * delivers on the main looper, so waitFor idles the looper and sleeps until a condition holds. The
 * Vimeo tests check the config URLs asked for, the stream URL handed to the VideoView, the
 * progress bar, and finishing on completion or error.
 */
package org.calvelin.church

import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.VideoView
import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.NoCache
import com.sun.net.httpserver.HttpServer
import org.calvelin.church.activity.MainActivity
import org.calvelin.church.activity.VideoActivity
import org.calvelin.church.network.APIUtil
import org.calvelin.church.network.VolleyInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.net.InetSocketAddress

/** Job 5: VideoActivity from the page, and APIUtil's requests through Volley. */
@RunWith(RobolectricTestRunner::class)
class VideoTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Up to 101 rounds of 50 ms, about five seconds; on timeout it returns quietly and leaves the
     * failure to the assertions after it.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0..100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun apiUtilSendsThroughTheSharedQueue() {
        VolleyInstance.init(app)
        // Port 0 asks for any free port; the real one is read back below.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val got = mutableListOf<String>()
        server.createContext("/") { ex ->
            val body = ex.requestBody.readBytes().decodeToString()
            // The reply echoes method, URI and body, so the listener sees exactly what was sent; a
            // GET has an empty body, so its reply ends with a space.
            val reply = "${ex.requestMethod} ${ex.requestURI} $body".toByteArray()
            // The path /missing answers 404, which Volley hands to the error listener.
            ex.sendResponseHeaders(if (ex.requestURI.path == "/missing") 404 else 200, reply.size.toLong())
            ex.responseBody.use { it.write(reply) }
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        val ok = Response.Listener<String> { got += it }
        val error = Response.ErrorListener { got += "error ${it.networkResponse.statusCode}" }
        try {
            APIUtil.getHttpRequestVO(app, Request.Method.GET, "$base/config?id=7", null, ok, error)
            // Each request waits for its reply before the next is sent, which keeps the order of
            // got fixed.
            waitFor { got.size == 1 }
            APIUtil.getHttpRequestVO(app, Request.Method.POST, "$base/token", mapOf("token" to "t1"), ok, error)
            waitFor { got.size == 2 }
            APIUtil.getHttpRequestVO(app, Request.Method.GET, "$base/missing", null, ok, error)
            waitFor { got.size == 3 }
        } finally {
            server.stop(0)
        }
        // Volley form-encodes POST parameters with an & after each pair, hence token=t1&.
        assertEquals(listOf("GET /config?id=7 ", "POST /token token=t1&", "error 404"), got)
    }

    /** Vimeo as the test answers it: Volley's own queue, with the network part replaced. */
    private val asked = mutableListOf<String>()
    private fun vimeo(answer: (String) -> String?) {
        // NoCache sends every request through the network lambda, so each asked entry is one
        // request.
        val queue = RequestQueue(NoCache(), { request ->
            asked += request.url
            // A null answer becomes a NoConnectionError, which the app receives as a network
            // failure.
            val body = answer(request.url) ?: throw NoConnectionError()
            NetworkResponse(body.toByteArray())
        })
        // The queue's dispatcher threads must be running before requests are added.
        queue.start()
        // Replaces VolleyInstance's private queue by reflection so getRequestQueue returns this
        // one.
        VolleyInstance::class.java.getDeclaredField("requestQueue").apply { isAccessible = true }.set(VolleyInstance, queue)
    }

    /**
     * The JSON follows request.files.hls.cdns.akfire_interconnect_quic.url, the same nesting as
     * HlsVO's cdns and URLVO's url; a null url is written as a JSON null, not as a string.
     */
    private fun config(url: String?) =
        """{"request":{"files":{"hls":{"cdns":{"akfire_interconnect_quic":{"url":${url?.let { "\"$it\"" }}}}}}}}"""

    private fun playFromPage(id: String): VideoActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val bridge = shadowOf(main.findViewById<WebView>(R.id.main_webview)).getJavascriptInterface("FFWPChurch")
        (bridge as MainActivity.WebInterface).VideoSetPlay(id)
        val video = Robolectric.buildActivity(VideoActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Stops waiting once the activity either finishes or has handed a URI to the VideoView.
        waitFor { video.isFinishing || shadowOf(video.findViewById<VideoView>(R.id.video_view)).videoURIString != null }
        return video
    }

    @Test
    fun pagePlaysVimeoStreamUntilItEnds() {
        vimeo { config(if (it.contains("/111/")) "https://cdn.example/111.m3u8" else "https://cdn.example/222.m3u8") }
        for (id in listOf("111", "222")) {
            val video = playFromPage(id)
            val view = shadowOf(video.findViewById<VideoView>(R.id.video_view))
            assertEquals("https://cdn.example/$id.m3u8", view.videoURIString)
            assertEquals(View.VISIBLE, video.findViewById<View>(R.id.base_progressbar).visibility)
            // The id names the data source of a 1 s player with no preparation delay, used only to
            // drive the listeners.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(id), ShadowMediaPlayer.MediaInfo(1_000, 0))
            val player = MediaPlayer().apply { setDataSource(id); prepare() }
            // The listeners are called with this player directly; preparing starts it and hides
            // the progress bar.
            view.onPreparedListener.onPrepared(player)
            assertTrue(player.isPlaying)
            assertEquals(View.GONE, video.findViewById<View>(R.id.base_progressbar).visibility)
            assertFalse(video.isFinishing)
            // Completion closes the activity.
            view.onCompletionListener.onCompletion(player)
            assertTrue(video.isFinishing)
        }
        // The config address is built from the video id.
        assertEquals(listOf("https://player.vimeo.com/video/111/config", "https://player.vimeo.com/video/222/config"), asked)
    }

    @Test
    fun networkErrorOrMissingUrlShowToastAndFinish() {
        // 404 gets no answer and so a network error, 555 a config without files, and any other id
        // a config whose url is null.
        vimeo { if (it.contains("/404/")) null else if (it.contains("/555/")) "{\"request\":{}}" else config(null) }
        for (id in listOf("404", "333", "555")) {
            ShadowToast.reset()
            val video = playFromPage(id)
            assertTrue(video.isFinishing)
            assertNull(shadowOf(video.findViewById<VideoView>(R.id.video_view)).videoURIString)
            assertEquals(app.getString(R.string.video_error), ShadowToast.getTextOfLatestToast())
        }
    }
}
