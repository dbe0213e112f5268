/*
 * Checks the bridge's SNSLogin for each provider under Robolectric. Google and Facebook go through
 * their sign-in screens, whose results the test builds and hands back; Kakao answers from the
 * session account that the test sets. Success shows as a javascript:snsLoginApp(site, id, name,
 * email) call loaded into the WebView, with quotes and backslashes in the name escaped. Failure
 * shows as a toast and no such call. Each test starts from a fresh MainActivity with the Firebase
 * and Kakao accounts cleared.
 */
package org.calvelin.church

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import com.facebook.AccessToken
import com.facebook.FacebookActivity
import com.facebook.internal.FacebookInitProvider
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.kakao.auth.Session
import com.kakao.usermgmt.response.MeV2Response
import org.calvelin.church.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 8: SNSLogin from the page for Google, Facebook and Kakao. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity
    private lateinit var bridge: MainActivity.WebInterface
    /** id, name, email, and the name as the page's script gets it. */
    private val accounts = listOf(listOf("101", "O'Brien \\ Jr", "ob@example.org", "O\\'Brien \\\\ Jr"),
        listOf("202", "Lee", "lee@example.org", "Lee"))

    @Before
    fun openPage() {
        // Robolectric does not start manifest providers, so the Facebook SDK's init provider is
        // set up by hand before the activity needs it.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "org.calvelin.church.FacebookInitProvider")
        // Clears the accounts kept on FirebaseAuth and the Kakao Session so no test sees one left
        // by another.
        FirebaseAuth.getInstance().setAccount(null)
        Session.getCurrentSession().setAccount(null)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        bridge = shadowOf(main.findViewById<WebView>(R.id.main_webview)).getJavascriptInterface("FFWPChurch") as MainActivity.WebInterface
    }

    private fun page() = shadowOf(main.findViewById<WebView>(R.id.main_webview)).lastLoadedUrl
    /**
     * The fourth entry is the escaped name: each quote becomes backslash-quote and each backslash
     * becomes two, so the name cannot end the script's string early; the second account needs no
     * escaping.
     */
    private fun signedIn(site: String, account: List<String>) = assertEquals(
        "javascript:snsLoginApp('$site', '${account[0]}', '${account[3]}', '${account[2]}')", page())
    private fun failed(message: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast())
        // Fails if an snsLoginApp call was the last URL loaded; a null page passes.
        assertEquals(null, page()?.takeIf { it.contains("snsLoginApp") })
    }

    /** Starts the provider's screen from the page and hands its result back, as its screen would. */
    private fun signIn(site: String, screen: Class<*>, result: (Intent) -> Intent?) {
        // The provider screen must be started for a result, and its own intent is passed back with
        // the built result, so the sign-in code sees the request it sent.
        bridge.SNSLogin(site)
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(screen.name, started.intent.component!!.className)
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result(started.intent))
        // Lets the result's callbacks run before the test looks at the page.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun google() {
        // Two rounds check that a second sign-in in the same activity also works.
        for (account in accounts) {
            val (id, name, email) = account
            val google = GoogleSignInAccount.zab(id, null, email, name, null, null, null, 0L, id, emptySet<Scope>())
            signIn("google", SignInHubActivity::class.java) {
                // These extras carry the account and a success status as the sign-in screen's
                // result.
                Intent().putExtra("googleSignInAccount", google).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
            }
            signedIn("google", account)
        }
    }

    @Test
    fun facebook() {
        // The result type and its token factory are not public, so they are reached by reflection;
        // the factory is static, hence invoke with null.
        val results = Class.forName("com.facebook.login.LoginClient\$Result")
        val request = Class.forName("com.facebook.login.LoginClient\$Request")
        val tokenResult = results.getDeclaredMethod("createTokenResult", request, AccessToken::class.java).apply { isAccessible = true }
        for (account in accounts) {
            val (id, name, email) = account
            // The token carries only the id, so the name and email the page receives come from the
            // Firebase user set here.
            FirebaseAuth.getInstance().setAccount(FirebaseUser(name, email))
            signIn("facebook", FacebookActivity::class.java) {
                // The result must answer the request the login screen was started with, so that
                // request is read back from the started intent.
                val asked = it.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<android.os.Parcelable>("request")
                val token = AccessToken("token-$id", app.getString(R.string.facebook_app_id), id,
                    listOf("public_profile", "email"), null, null, null, null, null, null)
                Intent().putExtra("com.facebook.LoginFragment:Result", tokenResult.invoke(null, asked, token) as android.os.Parcelable)
            }
            signedIn("facebook", account)
        }
    }

    @Test
    fun kakao() {
        for (account in accounts) {
            val (id, name, email) = account
            Session.getCurrentSession().setAccount(MeV2Response(id.toLong(), name, email))
            // Kakao starts no screen; the page is told at once, with the site name kakaotalk, the
            // value of UserVO.SITE_KAKAOTALK.
            bridge.SNSLogin("kakao")
            signedIn("kakaotalk", account)
        }
    }

    @Test
    fun failuresShowToastAndEmptyValuesDoNothing() {
        // A result for an unknown request code with no data must be ignored without failing.
        shadowOf(main).callOnActivityResult(7, Activity.RESULT_CANCELED, null)
        bridge.SNSLogin("")
        bridge.SNSLogin("twitter")
        // Neither an empty nor an unknown site starts any screen.
        assertNull(shadowOf(main).nextStartedActivity)

        signIn("google", SignInHubActivity::class.java) {
            Intent().putExtra("googleSignInStatus", Status(GoogleSignInStatusCodes.SIGN_IN_FAILED))
        }
        failed(R.string.COMMON_LOGIN_FAIL)
        // Each check reads the latest toast, so the toasts are reset between providers.
        ShadowToast.reset()
        // A null result intent counts as a failed Facebook sign-in.
        signIn("facebook", FacebookActivity::class.java) { null }
        failed(R.string.COMMON_LOGIN_FAIL)
        ShadowToast.reset()
        // With no Kakao account set, the sign-in fails.
        bridge.SNSLogin("kakao")
        failed(R.string.COMMON_LOGIN_FAIL)
        // An opened session with no account gives the info-failure message instead.
        main.SessionCallback().onSessionOpened()
        failed(R.string.COMMON_INFO_FAIL)
    }
}
