/*
 * Starts the app as Android would: the test sets up the manifest providers, launches IntroActivity
 * from the launcher intent and follows what it starts. The online case checks the start-up work
 * (Firebase topic subscription, Kakao context, Crashlytics and the logged key hash), the
 * one-second wait before MainActivity, and the page it loads. The offline case checks the network
 * dialog. The deep-link case checks that BranchActivity turns a link's query into MainActivity's
 * URL extra.
 */
package org.calvelin.church

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import com.crashlytics.android.Crashlytics
import com.facebook.internal.FacebookInitProvider
import com.google.firebase.FirebaseApp
import com.kakao.auth.KakaoSDK
import com.google.firebase.provider.FirebaseInitProvider
import io.fabric.sdk.android.Fabric
import org.calvelin.church.activity.BranchActivity
import org.calvelin.church.activity.IntroActivity
import org.calvelin.church.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** Jobs 1 and 2: the launcher start and the deep link. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = RuntimeEnvironment.getApplication() as GlobalApplication

    @Before
    fun startProviders() {
        // Android starts the manifest's providers before the app's screens; Robolectric does not.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "org.calvelin.church.firebaseinitprovider")
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "org.calvelin.church.FacebookInitProvider")
    }

    private fun subscribed(): Boolean {
        // FirebaseMessaging keeps its pending topic operations as one comma-separated string in
        // these preferences; the empty default splits into one empty entry and gives false.
        val prefs = FirebaseApp.getInstance().applicationContext.getSharedPreferences("com.google.android.gms.appid", 0)
        return prefs.getString("topic_operation_queue", "")!!.split(",").contains("S!android")
    }

    private fun launch(): IntroActivity {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup runs create, start and resume, so everything IntroActivity does on start has
        // happened when this returns.
        return Robolectric.buildActivity(IntroActivity::class.java, launcher).setup().get()
    }

    @Test
    fun onlineStartOpensHomePage() {
        // Gives the package a signature so CommonUtil.getHashKey has something to hash and log;
        // without one, the HashKey log line asserted below is missing.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature("3082"))
        val intro = launch()
        // FirebaseMessaging queues the subscription on its own thread, in the preferences of the
        // context that Firebase was first started with.
        for (i in 0..50) if (!subscribed()) Thread.sleep(100)
        // The loop above polls up to 51 times at 100 ms, about five seconds, and this fails only
        // if the entry never appears.
        assertTrue(subscribed())
        // KakaoSDKAdapter hands over GlobalApplication's context, which must be this same
        // application object.
        assertSame(app, KakaoSDK.getContext())
        assertNotNull(Fabric.getKit(Crashlytics::class.java))
        // At 900 ms nothing has started yet; the extra 100 ms reaches one second, when
        // MainActivity is started and the intro finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        assertNull(shadowOf(intro).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val next = shadowOf(intro).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(intro.isFinishing)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val shown = shadowOf(main.findViewById<WebView>(R.id.main_webview)).lastLoadedUrl
        println("Started: ${app.javaClass.simpleName} -> ${intro.javaClass.simpleName} -> ${main.javaClass.simpleName} showing $shown")
        assertEquals("https://church.app.example", shown)
        // CommonUtil logs under its class's simple name, so the tag is CommonUtil.
        assertTrue(ShadowLog.getLogsForTag("CommonUtil").any { it.msg.startsWith("HashKey : ") })
    }

    @Test
    fun offlineStartShowsDialogThatCloses() {
        // With no active network, CommonUtil.getOnlineType returns 0, and the intro is expected to
        // show the network error dialog instead of moving on.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val intro = launch()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.network_error), shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(intro.isFinishing)
        // Two more seconds pass the one-second start delay, showing that the closed intro never
        // starts MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(shadowOf(intro).nextStartedActivity)
    }

    @Test
    fun deepLinkOpensDirectUrlWithItsQuery() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("calvelin://church/open?board=notice&idx=7"))
        link.addCategory(Intent.CATEGORY_BROWSABLE)
        // Resolving through the package manager checks the manifest's intent filter, not just
        // BranchActivity's code.
        val target = app.packageManager.resolveActivity(link, 0)!!.activityInfo.name
        assertEquals(BranchActivity::class.java.name, target)
        val branch = Robolectric.buildActivity(BranchActivity::class.java, link).setup().get()
        val next = shadowOf(branch).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The link's query is appended unchanged to Constants.BASEURL plus /directUrl.php.
        assertEquals(Constants.BASEURL + "/directUrl.php?board=notice&idx=7", next.getStringExtra("URL"))
        assertTrue(branch.isFinishing)

        // A VIEW intent with no data starts nothing and just closes.
        val empty = Robolectric.buildActivity(BranchActivity::class.java, Intent(Intent.ACTION_VIEW)).setup().get()
        assertNull(shadowOf(empty).nextStartedActivity)
        assertTrue(empty.isFinishing)
    }
}
