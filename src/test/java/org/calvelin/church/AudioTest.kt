/*
 * Drives audio playback end to end under Robolectric. play() loads MainActivity, takes its
 * WebView's FFWPChurch bridge and wires AudioService's binder for bindService, then runs the start
 * chain that the bridge sets off, from RestartService to AudioService. Each test then acts as the
 * page, the notification, the phone or the player. It checks three outputs: the service's state,
 * the notification's views, and the javascript:audio…() calls loaded into the page. The recording
 * WebView shadow makes those page calls visible, and pageGot clears them after each check, so each
 * assertion sees only the calls made since the previous one.
 */
package org.calvelin.church

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.telephony.TelephonyManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import org.calvelin.church.activity.MainActivity
import org.calvelin.church.audio.AudioService
import org.calvelin.church.audio.RestartService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** Job 4: audio from the page's bridge through AudioService, its notification and broadcasts. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AudioTest.PageWebView::class])
class AudioTest {
    /** Keeps every URL the page was given, in order (Robolectric keeps only the last). */
    @Implements(WebView::class)
    class PageWebView : ShadowWebView() {
        /**
         * Grows for the whole test; pageGot empties it once it has checked the audio calls.
         */
        val urls = mutableListOf<String>()

        @Implementation
        override fun loadUrl(url: String) {
            urls += url
            // Still calls the stock shadow so lastLoadedUrl and the rest of ShadowWebView keep
            // working.
            super.loadUrl(url)
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity
    private lateinit var page: PageWebView
    private lateinit var audio: AudioService
    private lateinit var bridge: MainActivity.WebInterface

    /**
     * Runs every main-looper task that is due now without advancing the virtual clock; delays such
     * as the player's preparation need idleFor instead.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * The second MediaInfo value is Robolectric's preparation delay, 200 ms here, which is why
     * play() ends with idleFor of 200 ms.
     */
    private fun media(url: String, duration: Int) = media(url, MediaInfo(duration, 200))
    private fun media(url: String, info: MediaInfo) = ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info)
    private fun pageGot(vararg calls: String) {
        // Only URLs starting with javascript:audio count, and order matters:
        // pageGot("audioPauseClick", "audioPlayClick") expects exactly
        // javascript:audioPauseClick() followed by javascript:audioPlayClick().
        assertEquals(calls.map { "javascript:$it()" }, page.urls.filter { it.startsWith("javascript:audio") })
        // Clearing here lets the next pageGot check only what came afterwards.
        page.urls.clear()
    }

    /** The page plays its first item; the test does the host's part: start, create and bind the service. */
    private fun play(url: String = "https://church.app.example/a/1.mp3", info: MediaInfo = MediaInfo(60_000, 200)) {
        // Registered before playback starts so the shadow player finds media info for this URL.
        media(url, info)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        page = Shadow.extract(main.findViewById<WebView>(R.id.main_webview))
        bridge = page.getJavascriptInterface("FFWPChurch") as MainActivity.WebInterface
        val service = Robolectric.buildService(AudioService::class.java)
        // The service is built but not yet created; handing its binder over now means a
        // bindService for the AudioService component gets this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AudioService::class.java), service.get().onBind(null))
        // The test expects this bridge call to start RestartService, not AudioService directly.
        bridge.AudiosSetPlay("k1", "Morning prayer", "Pastor Kim", url, "audio")
        val restart = shadowOf(app).nextStartedService
        assertEquals(RestartService::class.java.name, restart.component!!.className)
        // RestartService is run by hand because Robolectric only records started services; running
        // it is what produces the AudioService start checked next.
        Robolectric.buildService(RestartService::class.java, restart).create().startCommand(0, 1)
        assertEquals(AudioService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // Only now is AudioService created and started, so audio.mPlayer exists for the next line.
        audio = service.create().startCommand(0, 1).get()
        // ASSERT makes any MediaPlayer call made in a state that does not allow it fail the test
        // instead of being ignored.
        shadowOf(audio.mPlayer).invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.ASSERT
        idle()
        // Lets the 200 ms preparation delay elapse so the item is playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    /**
     * Takes the one active notification with this id (none or several fail the test) and inflates
     * its RemoteViews into a throwaway FrameLayout so its views can be read and clicked.
     */
    private fun notificationView() = app.getSystemService(NotificationManager::class.java).activeNotifications
        .single { it.id == 111222333 }.notification.contentView.apply(app, FrameLayout(app))
    private fun text(id: Int) = notificationView().findViewById<TextView>(id).text.toString()
    /**
     * Reads which drawable resource the play button's image was created from, so the pause and
     * play icons can be told apart.
     */
    private fun button() = shadowOf(notificationView().findViewById<ImageView>(R.id.noti_audio_play_bt).drawable).createdFromResId
    private fun click(id: Int) {
        // Each call inflates the notification again, so clicks and reads always use the latest
        // posted content.
        notificationView().findViewById<android.view.View>(id).performClick()
        idle()
    }

    @Test
    fun pagePlaysPausesAndStopsItems() {
        play()
        assertTrue(bridge.AudioIsPlay())
        // Starting the first item reaches the page as a pause call followed by a play call.
        pageGot("audioPauseClick", "audioPlayClick")
        assertEquals("Morning prayer", text(R.id.noti_audio_title))
        assertEquals(R.drawable.audio_pause, button())
        // 60 000 ms is 60 s, so h = 0, m = 1, s = 0 and the text is 01:00, the same mm:ss form
        // that CommonUtil.getChangeTime produces.
        assertEquals("01:00", audio.playMaxTime)

        media("https://church.app.example/a/2.mp3", 3_725_000)
        bridge.AudiosSetPlay("k2", "Hymn 23", "Choir", "https://church.app.example/a/2.mp3", "audio")
        // Waits out the new item's 200 ms preparation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        pageGot("audioPauseClick", "audioPlayClick")
        assertEquals("Hymn 23", text(R.id.noti_audio_title))
        assertEquals("Choir", text(R.id.noti_audio_subtitle))
        // 3 725 000 ms is 3725 s: one hour leaves 125 s, which gives 2 min, and 3725 % 60 gives 5
        // s, hence 1:02:05.
        assertEquals("1:02:05", audio.playMaxTime)
        // AudioGetInfo returns the current item as JSON with keys in this order, holding the
        // second item's values, so the new item replaced the first.
        assertEquals("{\"playKey\":\"k2\",\"playTitle\":\"Hymn 23\",\"playSubTitle\":\"Choir\"," +
            "\"playURL\":\"https://church.app.example/a/2.mp3\",\"playType\":\"audio\"}", bridge.AudioGetInfo())

        bridge.AudioPause()
        idle()
        assertFalse(bridge.AudioIsPlay())
        assertEquals(R.drawable.audio_playbt, button())
        bridge.AudioPlay()
        idle()
        assertEquals(R.drawable.audio_pause, button())
        // The notification's play button toggles: the first click pauses and the second resumes.
        click(R.id.noti_audio_play_bt)
        assertFalse(audio.isPlaying)
        click(R.id.noti_audio_play_bt)
        assertTrue(audio.isPlaying)
        // Four calls: AudioPause, AudioPlay and the two button clicks each reach the page, in that
        // order.
        pageGot("audioPauseClick", "audioPlayClick", "audioPauseClick", "audioPlayClick")

        click(R.id.noti_audio_close_bt)
        // Closing reports a pause before the stop, and the service stops itself.
        pageGot("audioPauseClick", "audioStopClick")
        assertTrue(shadowOf(audio).isStoppedBySelf)
        assertFalse(bridge.AudioIsPlay())
    }

    @Test
    fun ringingHeadsetAndFocusLossPause() {
        play()
        // Drops the calls made while starting, so the check below covers only this test's events.
        page.urls.clear()
        val phone = shadowOf(app.getSystemService(TelephonyManager::class.java))
        // A ringing call pauses playback, and a return to idle resumes it.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING)
        idle()
        assertFalse(audio.isPlaying)
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE)
        idle()
        assertTrue(audio.isPlaying)

        // A state extra of 1 is a plug-in and leaves playback alone; 0 is an unplug and pauses.
        app.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        idle()
        assertTrue(audio.isPlaying)
        app.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0))
        idle()
        assertFalse(audio.isPlaying)

        bridge.AudioPlay()
        // The listener comes from the last audio focus request the app made, so AudioPlay must run
        // first; losing focus then pauses.
        shadowOf(app.getSystemService(AudioManager::class.java)).lastAudioFocusRequest.listener
            .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        idle()
        assertFalse(audio.isPlaying)
        // Five calls: pause and play for the ringing call, pause for the unplug, play for
        // AudioPlay, and pause for the focus loss.
        pageGot("audioPauseClick", "audioPlayClick", "audioPauseClick", "audioPlayClick", "audioPauseClick")

        bridge.AudioStop()
        idle()
        pageGot("audioPauseClick", "audioStopClick")
        assertTrue(shadowOf(audio).isStoppedBySelf)
    }

    @Test
    fun endOfPlaybackTellsThePage() {
        // A 5 s item: after 3 s the position reads 00:03, and by 6 s it has ended.
        play(info = MediaInfo(5_000, 200))
        page.urls.clear()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("00:03", audio.playPositionTime)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The end of an item reaches the page as a pause followed by a stop.
        pageGot("audioPauseClick", "audioStopClick")
    }

    @Test
    fun closeWhileTheNextItemLoadsStops() {
        play()
        page.urls.clear()
        media("https://church.app.example/a/2.mp3", 60_000)
        // Close is clicked before the new item's 200 ms preparation has passed, and the service is
        // still expected to stop.
        bridge.AudiosSetPlay("k2", "Hymn 23", "Choir", "https://church.app.example/a/2.mp3", "audio")
        click(R.id.noti_audio_close_bt)
        pageGot("audioPauseClick", "audioStopClick")
        assertTrue(shadowOf(audio).isStoppedBySelf)
    }

    @Test
    fun playerErrorShowsToastAndStops() {
        // The shadow player raises an error 1 s into playback of this item.
        play("https://church.app.example/a/bad.mp3", MediaInfo(60_000, 200).apply { scheduleErrorAtOffset(1_000, 1, -1004) })
        page.urls.clear()
        // Clears earlier broadcasts so only those sent from here on are counted.
        shadowOf(app).clearBroadcastIntents()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Stopped once, and the errored player is not paused afterwards
        val sent = shadowOf(app).broadcastIntents.map { it.action }
        // Among the stop and pause broadcasts, exactly one stop and no pause may appear.
        assertEquals(listOf(AudioService.AUDIO_STOP), sent.filter { it == AudioService.AUDIO_STOP || it == AudioService.AUDIO_PAUSE })
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(audio).isStoppedBySelf)
        assertTrue(page.urls.contains("javascript:audioStopClick()"))
    }
}
