/*
 * Exercises MainActivity as a WebView shell. open() starts it with an optional URL extra and
 * returns the FFWPChurch bridge. Each test then plays the WebView's clients, the page's bridge
 * calls or Android events, and checks the loaded URL, the activities started, the dialogs and the
 * views. The TTS test swaps in a TextToSpeech shadow that reports speaking, and the last two tests
 * cover the preferences singleton and DateUtil on their own.
 */
package org.calvelin.church

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ActivityInfo
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.telephony.TelephonyManager
import android.view.View
import android.webkit.JsResult
import android.webkit.WebView
import android.webkit.WebViewClient
import org.calvelin.church.activity.MainActivity
import org.calvelin.church.util.date.DateUtil
import org.calvelin.church.util.pref.SharedPreferences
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.TimeZone

/** Jobs 3, 6, 7, 9, 10, 11 and 12: MainActivity's WebView and what the page asks of the bridge. */
@RunWith(RobolectricTestRunner::class)
class WebShellTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var main: MainActivity
    private lateinit var web: WebView

    private fun open(url: String?): MainActivity.WebInterface {
        val intent = Intent(app, MainActivity::class.java)
        // A null url leaves the extra out entirely, which differs from an empty string.
        if (url != null) intent.putExtra("URL", url)
        // setup runs the activity to resumed, so the first page load has happened when it returns.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        main = controller.get()
        web = main.findViewById(R.id.main_webview)
        return shadowOf(web).getJavascriptInterface("FFWPChurch") as MainActivity.WebInterface
    }

    private fun lastUrl() = shadowOf(web).lastLoadedUrl
    private fun started() = shadowOf(main).nextStartedActivity
    private fun click(button: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pageLoadsWithBridgeAndWalksItsHistory() {
        open("https://church.app.example/sermon")
        assertEquals("https://church.app.example/sermon", lastUrl())
        assertTrue(web.settings.javaScriptEnabled)
        val progress = main.findViewById<View>(R.id.base_progressbar)
        // The client callbacks are called directly; the progress bar shows from page start until
        // page finish.
        shadowOf(web).webViewClient.onPageStarted(web, lastUrl(), null)
        assertEquals(View.VISIBLE, progress.visibility)
        shadowOf(web).webViewClient.onPageFinished(web, lastUrl())
        assertEquals(View.GONE, progress.visibility)

        // newIntent delivers to the existing activity, which loads the new URL extra in the same
        // WebView.
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra("URL", "https://church.app.example/news"))
        assertEquals("https://church.app.example/news", lastUrl())

        // Back moves through the WebView's history while it has entries and closes the activity
        // only when it has none.
        shadowOf(web).setCanGoBack(true)
        main.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(main.isFinishing)
        shadowOf(web).setCanGoBack(false)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun emptyUrlExtraLoadsTheDefault() {
        // An empty URL extra is treated like none, and the default page loads.
        open("")
        assertEquals("https://home.example", lastUrl())
    }

    @Test
    fun hostLookupErrorShowsDialogThatCloses() {
        open(null)
        // A timeout shows no dialog; only a failed host lookup shows the network error, and that
        // dialog's button closes the activity.
        shadowOf(web).webViewClient.onReceivedError(web, WebViewClient.ERROR_TIMEOUT, "timeout", lastUrl())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        shadowOf(web).webViewClient.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "lookup", lastUrl())
        assertEquals(app.getString(R.string.network_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        click(AlertDialog.BUTTON_POSITIVE)
        assertTrue(main.isFinishing)
    }

    @Test
    fun jsDialogsAnswerThePage() {
        open(null)
        val confirmed = mutableListOf<String>()
        val chrome = shadowOf(web).webChromeClient
        // The alert handler returns true, shows the page's message and confirms the result on OK.
        assertTrue(chrome.onJsAlert(web, lastUrl(), "Saved", JsResult { confirmed += "alert" }))
        assertEquals("Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        click(AlertDialog.BUTTON_POSITIVE)
        assertTrue(chrome.onJsConfirm(web, lastUrl(), "Delete?", JsResult { confirmed += "confirm" }))
        click(AlertDialog.BUTTON_POSITIVE)
        assertEquals(listOf("alert", "confirm"), confirmed)
        // A third result is answered with the negative button: it is cancelled, and the list
        // staying at two shows it was not confirmed.
        val declined = JsResult { confirmed += "declined" }
        assertTrue(chrome.onJsConfirm(web, lastUrl(), "Delete?", declined))
        click(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(shadowOf(declined).wasCancelled())
        assertEquals(2, confirmed.size)
    }

    @Test
    fun linksOpenStoreAppsOrStayInTheWebView() {
        open(null)
        val client = shadowOf(web).webViewClient
        // market links leave the WebView and are started as an activity with the same data.
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=org.example.bible"))
        assertEquals("market://details?id=org.example.bible", started().dataString)

        // Registers a launcher activity for org.example.hymn so that package counts as installed.
        val launcher = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "org.example.hymn"; name = "org.example.hymn.Main" }
        }
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("org.example.hymn"), launcher)
        // An intent link for an installed package is parsed and launched with its scheme, path and
        // package.
        client.shouldOverrideUrlLoading(web, "intent://song/12#Intent;scheme=hymn;package=org.example.hymn;end")
        val app = started()
        assertEquals("hymn://song/12", app.dataString)
        assertEquals("org.example.hymn", app.`package`)
        // The same kind of link for a package that is not installed opens that package's store
        // page.
        client.shouldOverrideUrlLoading(web, "intent://verse#Intent;scheme=bible;package=org.example.bible;end")
        assertEquals("market://details?id=org.example.bible", started().dataString)
        // With no package there is nothing to open and nothing to fall back to; the URL is still
        // consumed.
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://verse#Intent;scheme=bible;end"))
        assertNull(started())
        // A component named in the link is removed before launch, so the started intent has none.
        client.shouldOverrideUrlLoading(web, "intent://x#Intent;scheme=hymn;package=org.calvelin.church;component=org.calvelin.church/.activity.VideoActivity;end")
        assertNull(started().component)

        // Ordinary web links return true and are loaded in this WebView by the activity itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://church.app.example/board"))
        assertEquals("https://church.app.example/board", lastUrl())
        assertNull(started())
    }

    @Test
    fun shareOpensChooserOfSendText() {
        // Title, subject and text go to the chooser's title and to EXTRA_SUBJECT and EXTRA_TEXT of
        // a plain-text send.
        open(null).ShareLink("Sunday sermon", "Grace", "https://church.app.example/s/3")
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Sunday sermon", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("Grace", send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("https://church.app.example/s/3", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** The engine's speaking state, which Robolectric's TextToSpeech leaves false: from speak until stop. */
    @Implements(TextToSpeech::class)
    class SpeakingTextToSpeech : ShadowTextToSpeech() {
        /**
         * Speaking means some text was spoken and stop has not been called since.
         */
        @Implementation
        fun isSpeaking() = lastSpokenText != null && !isStopped
    }

    @Test
    @Config(shadows = [SpeakingTextToSpeech::class])
    fun textToSpeechSpeaksOnceReadyStopsOnRingingAndTellsThePageWhenDone() {
        val bridge = open(null)
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Init success is reported first, so reading happens with a ready engine.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        // The rate arrives from the page as a string.
        bridge.TTSSpeechRate("1.5")
        bridge.TTSRead("In the beginning")
        assertEquals("In the beginning", tts.lastSpokenText)
        assertTrue(bridge.TTSIsPlay())
        // Runs one pending main-thread task before the call comes in; the ringing state then stops
        // speech at once, and the page is told only after the looper idles.
        shadowOf(Looper.getMainLooper()).runOneTask()
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setCallState(TelephonyManager.CALL_STATE_RINGING)
        assertTrue(tts.isStopped)
        shadowOf(Looper.getMainLooper()).idle()
        // The page receives ttsStopClick after the call cut speech off.
        assertEquals("javascript:ttsStopClick()", lastUrl())

        bridge.TTSRead("was the Word")
        assertTrue(bridge.TTSIsPlay())
        // TTSStop ends speech, so TTSIsPlay turns false.
        bridge.TTSStop()
        assertFalse(bridge.TTSIsPlay())
    }

    @Test
    fun browserAndVersionForThePage() {
        val bridge = open(null)
        bridge.openBrowser("https://example.org/map")
        val view = started()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://example.org/map", view.dataString)
        // AppVersion reports the version name.
        assertEquals("1.0", bridge.AppVersion())
    }

    @Test
    fun settingsAreKeptInThePreferencesFile() {
        // A new process: the app's first getInstance reads this app's preferences file.
        SharedPreferences::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // The singleton was nulled first, so this getInstance builds a new one on this app's
        // preferences file; an unset code reads as empty and an unset index as 0.
        val pref = SharedPreferences.getInstance(app)
        assertEquals("", pref.churchCode)
        assertEquals(0, pref.weeklyIdx)
        pref.setChurchCode("C-12")
        pref.setWeeklyIdx(34)
        pref.setIntroImage("intro.png")
        // A second object reading the same file by PREFERENCE_NAME in private mode shows that the
        // setters wrote to the file rather than only to memory.
        val again = SharedPreferences().apply { prefs = app.getSharedPreferences(SharedPreferences.PREFERENCE_NAME, 0) }
        assertEquals("C-12", again.churchCode)
        assertEquals(34, again.weeklyIdx)
        assertEquals("intro.png", again.introImage)
    }

    @Test
    fun dateText() {
        // The default zone is set to UTC so the expected text does not depend on the machine's
        // zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        assertEquals("2024-03-09 14:05", DateUtil.getDate(1709993100000L, "yyyy-MM-dd HH:mm"))
    }
}
