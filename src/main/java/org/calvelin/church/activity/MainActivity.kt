/*
 * Hosts a single WebView page and connects it to native audio playback, text-to-speech and Google,
 * Facebook (through Firebase) and Kakao sign-in. The page calls native code through WebInterface,
 * registered under JAVAINTERFACE. Native code answers by loading "javascript:" URLs that call page
 * functions such as audioPlayClick, ttsStopClick and snsLoginApp. Playback state comes back from
 * AudioService as broadcasts caught by mRecevier, which drops them while the pause flag is set.
 * The service is started and bound on the page's first AudiosSetPlay, and mConnection hands it the
 * pending mPlayVO once the binding completes.
 */
package org.calvelin.church.activity

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Message
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.webkit.HttpAuthHandler
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.kakao.auth.ISessionCallback
import com.kakao.auth.Session
import com.kakao.network.ErrorResult
import com.kakao.usermgmt.UserManagement
import com.kakao.usermgmt.callback.MeV2ResponseCallback
import com.kakao.usermgmt.response.MeV2Response
import com.kakao.util.exception.KakaoException

import java.util.Arrays
import java.util.HashMap

import org.calvelin.church.Constants
import org.calvelin.church.R
import org.calvelin.church.audio.AudioService
import org.calvelin.church.audio.RestartService
import org.calvelin.church.login.KakaoLoginButton
import org.calvelin.church.util.CommonUtil
import org.calvelin.church.util.toast.ToastUtil
import org.calvelin.church.vo.PlayVO
import org.calvelin.church.vo.UserVO

/**
 * One activity owns all bridge state: the service binding, the TTS engine, the phone and
 * audio-focus listeners and the sign-in clients. Every page update goes through the same
 * R.id.main_webview view.
 */
class MainActivity : Basectivity() {
    val TAG = MainActivity::class.java.simpleName

    /**
     * Track last requested by the page through AudiosSetPlay. It is kept so that play() can pass
     * it to the service once mConnection reports a binding. It stays null until the page asks for
     * a track, and in that case play() does nothing.
     */
    private var mPlayVO: PlayVO? = null
    /**
     * Request code that googleSignIn starts with and onActivityResult matches. Kakao's session
     * handler sees each result first, so this code is only checked when that handler declines the
     * result.
     */
    private val GOOGLE_SIGN_IN = 100
    /**
     * Name of the JavaScript object through which the page reaches WebInterface, as in
     * FFWPChurch.AudioPlay(). The log lines in WebInterface use the same prefix.
     */
    val JAVAINTERFACE = "FFWPChurch"

    /**
     * Created only in faceBookSignIn. onActivityResult tests isInitialized before forwarding to
     * it, so results that arrive before any Facebook login do not throw.
     */
    lateinit var mFaceBookCallback: CallbackManager
    /**
     * Assigned in handleFacebookAccessToken just before use. The completion callback reads the
     * current user from this same instance.
     */
    lateinit var mFirebaseAuth: FirebaseAuth
    /**
     * Built in setGoogleLogin during onCreate, so googleSignIn can rely on it being set.
     */
    lateinit var mGoogleApiClient: GoogleApiClient
    /**
     * Held so that onDestroy can remove the same instance that setKakaoLogin added to the Kakao
     * session.
     */
    private var callback: SessionCallback? = null

    private var textToSpeech: TextToSpeech? = null
    /**
     * True only after initListener gets SUCCESS. setPlayerInit resets it when it creates a new
     * engine. TTSStop, TTSIsPlay, TTSSpeechRate, the call listener and the focus listener all
     * check it before touching the engine.
     */
    private var prepared = false

    internal var mTelMan: TelephonyManager? = null
    /**
     * 1 means a ringing call cut speech off, and 0 means it did not. onDone keeps the call
     * listener registered while it is 1, and CALL_STATE_IDLE sets it back to 0.
     */
    internal var Phone_state = 0
    private var mAudioManager: AudioManager? = null

    /**
     * Non-null from onServiceConnected until an AUDIO_STOP broadcast clears it. WebInterface
     * copies it into a local before use, because it can change on another thread between the check
     * and the call.
     */
    protected var mService: AudioService? = null
    /**
     * Tracks whether an unbindService call is owed. Every unbind path checks it and clears it, so
     * the connection is never released twice.
     */
    private var mBound = false

    /**
     * Set in onPause and on AUDIO_STOP, and cleared in onResume and AudiosSetPlay. While it is
     * true, mRecevier drops every broadcast rather than queuing it.
     */
    private var pause = false

    /**
     * Brings the page's play and pause controls in line with the service as soon as the binding
     * arrives. If the service already has a prepared track, the page mirrors its current state.
     * Otherwise the page shows paused and the pending mPlayVO is handed over. Example: the page
     * calls AudiosSetPlay with no service running, so the service is started and bound, prepared
     * is false here, and setAudioPause is followed by play() with the new track.
     */
    protected var mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(arg0: ComponentName, service: IBinder) {
            val binder = service as AudioService.PlayLocalBinder
            mService = binder.getService()
            mBound = true
            if (mService!!.prepared) {
                setAudioSetting()
                if (mService!!.isPlaying()) {
                    setAudioPlay()
                } else {
                    setAudioPause()
                }
            } else {
                setAudioPause()
                play()
            }
        }

        // Only clears mBound. mService is left as it was; only AUDIO_STOP nulls it.
        override fun onServiceDisconnected(arg0: ComponentName) {
            mBound = false
        }
    }

    /**
     * Turns service broadcasts into page JavaScript calls and progress-bar changes. Each action is
     * handled only when the activity is not paused.
     */
    protected var mRecevier: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (!pause) {
                // A play event refreshes the settings only when bound. The page is switched to
                // playing either way, and setAudioPlay also closes the progress bar.
                if (intent.action == AudioService.AUDIO_PLAY) {
                    if (mService != null) {
                        setAudioSetting()
                    }
                    setAudioPlay()
                } else if (intent.action == AudioService.AUDIO_HANDLER) {
                    if (mService != null) {
                        setAudioSetting()
                    }
                } else if (intent.action == AudioService.AUDIO_PAUSE) {
                    setAudioPause()
                } else if (intent.action == AudioService.AUDIO_STOP) {
                    setAudioStop()
                    pause = true
                    if (mBound) {
                        unbindService(mConnection)
                        mBound = false
                    }
                    mService = null
                } else if (intent.action == AudioService.AUDIO_PROGRESS_START) {
                    openProgressbar()
                } else if (intent.action == AudioService.AUDIO_PROGRESS_STOP) {
                    closeProgressbar()
                }
            }
        }
    }

    /**
     * Runs once the engine finishes starting. The progress listener is attached only on success,
     * so the call-state handling in mUtteranceProgressListener never runs for an engine that
     * failed to start.
     */
    internal var initListener: TextToSpeech.OnInitListener = TextToSpeech.OnInitListener { status ->
        if (status == TextToSpeech.SUCCESS) {
            Log.i(TAG, "TextToSpeech : SUCCESS")
            prepared = true
            if (textToSpeech != null) {
                textToSpeech!!.setOnUtteranceProgressListener(mUtteranceProgressListener)
            }
        } else {
            Log.i(TAG, "TextToSpeech : Fail")
        }
    }

    /**
     * onStart begins listening for call-state changes so that a ringing call can stop speech.
     * onDone stops listening unless a call cut speech off, and then tells the page that reading
     * has ended.
     */
    internal var mUtteranceProgressListener: UtteranceProgressListener =
        object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String) {
                Log.i(
                    TAG,
                    "UtteranceProgressListener : onStart " + utteranceId
                )
                if (mTelMan != null) {
                    mTelMan!!.listen(mCallListener, PhoneStateListener.LISTEN_CALL_STATE)
                }
            }

            override fun onDone(utteranceId: String) {
                Log.i(
                    TAG,
                    "UtteranceProgressListener : onDone " + utteranceId
                )
                if (Phone_state == 0) {
                    if (mTelMan != null) {
                        mTelMan!!.listen(mCallListener, PhoneStateListener.LISTEN_NONE)
                    }
                }
                // Utterance callbacks arrive on a TTS thread. A WebView must be driven from the UI
                // thread, so the page call is posted there.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        findViewById<WebView>(R.id.main_webview).loadUrl("javascript:ttsStopClick()")
                    }
                })
            }

            override fun onError(utteranceId: String) {
                Log.i(
                    TAG,
                    "UtteranceProgressListener : onError " + utteranceId
                )
            }
        }

    /**
     * Receives call-state changes only while mUtteranceProgressListener has it registered. A ring
     * during speech stops the engine and records the cut in Phone_state. Idle clears the record
     * once the engine is prepared. Off-hook is only logged.
     */
    internal var mCallListener: PhoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            when (state) {
                TelephonyManager.CALL_STATE_IDLE -> {
                    System.out.println("CALL_STATE_IDLE")
                    if (prepared && Phone_state == 1) {
                        Phone_state = 0
                    }
                }
                TelephonyManager.CALL_STATE_OFFHOOK -> System.out.println(
                    "CALL_STATE_OFFHOOK"
                )
                TelephonyManager.CALL_STATE_RINGING -> {
                    System.out.println("CALL_STATE_RINGING")
                    if (prepared && textToSpeech!!.isSpeaking()) {
                        Phone_state = 1
                        textToSpeech?.stop()
                    }
                    System.out.println("CALL_STATE_OFFHOOK")
                }
            }
        }
    }

    /**
     * Registered by TTSRead when it asks for audio focus. A permanent or transient loss stops
     * speech if the engine is ready. A loss that allows ducking leaves speech running.
     */
    internal var audioFocusChangeListener: AudioManager.OnAudioFocusChangeListener =
        object : AudioManager.OnAudioFocusChangeListener {
            override fun onAudioFocusChange(focusChange: Int) {
                when (focusChange) {
                    AudioManager.AUDIOFOCUS_LOSS -> {
                        if (prepared) {
                            textToSpeech?.stop()
                        }
                    }
                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                        if (prepared) {
                            textToSpeech?.stop()
                        }
                    }
                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    }
                }
            }
        }

    /**
     * JavaScript must be enabled because the bridge and every "javascript:" call depend on it.
     * Wide viewport and pinch zoom are on, and the on-screen zoom buttons are hidden. The clients
     * and the bridge object are attached before the first loadUrl. Then TTS, the audio receiver
     * and both login setups are prepared.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(R.layout.activity_main)
        findViewById<WebView>(R.id.main_webview).getSettings().setJavaScriptEnabled(true)
        findViewById<WebView>(R.id.main_webview).getSettings().setUseWideViewPort(true)
        findViewById<WebView>(R.id.main_webview).getSettings()
            .setBuiltInZoomControls(true)
        findViewById<WebView>(R.id.main_webview).getSettings().setSupportZoom(true)
        findViewById<WebView>(R.id.main_webview).getSettings().setDisplayZoomControls(false)
        findViewById<WebView>(R.id.main_webview).setWebViewClient(
            WebViewClientClass()
        )
        findViewById<WebView>(R.id.main_webview).setWebChromeClient(
            WebChromeClientClass()
        )
        // A WebView exposes an added object to page script only from the next page load on, so the
        // object is registered here, ahead of loadUrl.
        findViewById<WebView>(R.id.main_webview).addJavascriptInterface(
            WebInterface(),
            JAVAINTERFACE
        )
        findViewById<WebView>(R.id.main_webview).getSettings()
            .setCacheMode(WebSettings.LOAD_DEFAULT)
        // The "URL" extra selects the first page. When it is missing or empty, the built-in home
        // address is loaded instead.
        val url = intent.getStringExtra("URL")
        findViewById<WebView>(R.id.main_webview).loadUrl(if (TextUtils.isEmpty(url)) "https://home.example" else url)

        setPlayerInit()
        setAudioRecevier()
        setGoogleLogin()
        setKakaoLogin()
    }

    /**
     * Runs when this activity is reused for a new intent. The page from the new intent's "URL"
     * extra is loaded. The receiver is unregistered before it is registered again, so it never
     * holds two registrations.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val url = intent.getStringExtra("URL")
        findViewById<WebView>(R.id.main_webview).loadUrl(url)

        unregisterReceiver(mRecevier)
        setAudioRecevier()
    }

    /**
     * Binds again only if the playback service is already running and no binding is held. It never
     * starts the service itself; that happens only through AudiosSetPlay.
     */
    override fun onStart() {
        super.onStart()
        val useService = CommonUtil.isServiceRunning(this, Constants.PLAYSERVICE)
        if (useService && !mBound) bindservice()
    }

    override fun onResume() {
        super.onResume()
        pause = false
    }

    override fun onPause() {
        super.onPause()
        pause = true
    }

    /**
     * Releases what this activity set up: the receiver, the TTS engine (stopped, then shut down
     * and nulled), the call listener, the service binding when one is held, and the Kakao session
     * callback.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mRecevier)
        if (textToSpeech != null) {
            textToSpeech!!.stop()
            textToSpeech!!.shutdown()
            textToSpeech = null
        }
        if (mTelMan != null) mTelMan!!.listen(mCallListener, PhoneStateListener.LISTEN_NONE)
        val useService = CommonUtil.isServiceRunning(this, Constants.PLAYSERVICE)
        if (useService && mBound) {
            unbindService(mConnection)
            mBound = false
        }
        Session.getCurrentSession().removeCallback(callback)
    }

    /**
     * Does nothing if the service is already running. On Android O and later it starts
     * RestartService as a foreground service; on older versions it starts AudioService directly.
     * In both cases the caller still binds to AudioService separately through bindservice.
     */
    protected fun startAudioService() {
        if (!CommonUtil.isServiceRunning(this, Constants.PLAYSERVICE)) {
            Log.i(TAG, "startPlayService")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val service = Intent(mCtx, RestartService::class.java)
                service.setPackage(packageName);
                startForegroundService(service)
            } else {
                val service = Intent(mCtx, AudioService::class.java)
                service.setPackage(packageName);
                startService(service)
            }
        }
    }

    /**
     * The engine is created only once. prepared is cleared so that TTS calls stay off until
     * initListener reports success. The telephony and audio managers are looked up on every call.
     */
    private fun setPlayerInit() {
        if (textToSpeech == null) {
            textToSpeech = TextToSpeech(this, initListener)
            prepared = false
        }
        mTelMan = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    /**
     * Registers mRecevier for all six AudioService actions. Because of this, onNewIntent and
     * onDestroy must each unregister it once.
     */
    private fun setAudioRecevier() {
        val filter = IntentFilter()
        filter.addAction(AudioService.AUDIO_PLAY)
        filter.addAction(AudioService.AUDIO_HANDLER)
        filter.addAction(AudioService.AUDIO_PAUSE)
        filter.addAction(AudioService.AUDIO_STOP)
        filter.addAction(AudioService.AUDIO_PROGRESS_START)
        filter.addAction(AudioService.AUDIO_PROGRESS_STOP)
        registerReceiver(mRecevier, filter)
    }

    /**
     * Signs out of Firebase first, so each start of this activity begins with no Firebase user.
     * The sign-in options ask for an ID token issued for the web client ID and for the email.
     * enableAutoManage ties the client's connect and disconnect to this activity, and connection
     * failures are only logged.
     */
    fun setGoogleLogin() {
        FirebaseAuth.getInstance().signOut()
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build()
        mGoogleApiClient = GoogleApiClient.Builder(this)
            .enableAutoManage(this, GoogleApiClient.OnConnectionFailedListener { Log.d(TAG, "onConnectionFailed") })
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build()
    }

    fun setKakaoLogin() {
        // 세션 콜백 등록
        callback = SessionCallback()
        Session.getCurrentSession().addCallback(callback)
    }

    /**
     * Registered on the Kakao session by setKakaoLogin. When the session opens, it asks for the
     * nickname, profile image and email, then passes the result to the page through snsLoginApp
     * with SITE_KAKAOTALK. If the profile request finds the session closed, a generic info toast
     * is shown; if the session fails to open, a login-failure toast is shown.
     */
    inner class SessionCallback : ISessionCallback {

        override fun onSessionOpened() {
            // 로그인 시도에 성공한 경우. 사용자 계정 정보를 얻기 위해 UserManagement.getInstance.me 요청
            val keys = listOf(
                "properties.nickname"
                , "properties.profile_image"
                , "kakao_account.email"
            )

            UserManagement.getInstance().me(keys, object : MeV2ResponseCallback() {

                override fun onSessionClosed(errorResult: ErrorResult?) {
                    ToastUtil.setToast(
                        mCtx,
                        getString(R.string.COMMON_INFO_FAIL)
                    )
                }

                override fun onSuccess(result: MeV2Response?) {
                    val mUserVO = UserVO()

                    mUserVO.site = UserVO.SITE_KAKAOTALK
                    // The numeric Kakao id is turned into text here, while the email is read from
                    // the nested account object.
                    mUserVO.id = result!!.id.toString()
                    mUserVO.name = result.nickname
                    mUserVO.email = result.kakaoAccount.email
                    snsLoginApp(mUserVO)
                }
            })
        }

        override fun onSessionOpenFailed(exception: KakaoException?) {
            ToastUtil.setToast(
                mCtx,
                getString(R.string.COMMON_LOGIN_FAIL)
            )
        }
    }

    /**
     * The order of checks matters. The Kakao session gets first look and consumes any result it
     * handles. Then the Google request code is checked. Any other result goes to the Facebook
     * callback, but only after a Facebook login has created it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GOOGLE_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException when sign-in failed or was cancelled. That lands
                // in the catch below, which shows a login-failure toast instead of calling the
                // page.
                val account = task.getResult(ApiException::class.java)
                val mUserVO = UserVO()
                mUserVO.site = UserVO.SITE_GOOGLE
                mUserVO.id = account!!.id
                mUserVO.name = account.displayName
                mUserVO.email = account.email
                snsLoginApp(mUserVO)
            } catch (e: ApiException) {
                // Google Sign In failed
                Log.w(TAG, "Google sign in failed", e)
                ToastUtil.setToast(mCtx, getString(R.string.COMMON_LOGIN_FAIL))
            }
        } else if (this::mFaceBookCallback.isInitialized) {
            mFaceBookCallback.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Uses the older GoogleApiClient sign-in intent built in setGoogleLogin. The answer comes back
     * through onActivityResult under GOOGLE_SIGN_IN.
     */
    private fun googleSignIn() {
        startActivityForResult(
            Auth.GoogleSignInApi.getSignInIntent(
                mGoogleApiClient
            ), GOOGLE_SIGN_IN
        )
    }

    /**
     * Signs out of Firebase and creates a new CallbackManager on each call, so onActivityResult
     * always forwards to the latest one. The login asks for public_profile and email. A cancelled
     * login is only logged, and an error shows a toast.
     */
    private fun faceBookSignIn() {
        FirebaseAuth.getInstance().signOut()
        mFaceBookCallback = CallbackManager.Factory.create()
        LoginManager.getInstance()
            .logInWithReadPermissions(this, Arrays.asList("public_profile", "email"))
        LoginManager.getInstance().registerCallback(
            mFaceBookCallback,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    Log.d(TAG, "facebook:onSuccess:$loginResult")
                    handleFacebookAccessToken(loginResult.accessToken)
                }

                override fun onCancel() {
                    Log.d(TAG, "facebook:onCancel")
                }

                override fun onError(error: FacebookException) {
                    Log.d(TAG, "facebook:onError", error)
                    ToastUtil.setToast(
                        mCtx,
                        getString(R.string.COMMON_LOGIN_FAIL)
                    )
                }
            })
    }

    /**
     * Exchanges the Facebook access token for a Firebase credential and signs in with it. On
     * success, the name and email come from the Firebase user, but the id comes from the Facebook
     * token. Passing the activity scopes the listener, so it is removed when the activity stops.
     */
    private fun handleFacebookAccessToken(token: AccessToken) {
        Log.d(TAG, "handleFacebookAccessToken:$token")
        mFirebaseAuth = FirebaseAuth.getInstance()
        val credential = FacebookAuthProvider.getCredential(token.getToken())
        mFirebaseAuth.signInWithCredential(credential).addOnCompleteListener(
            this@MainActivity,
            object : OnCompleteListener<AuthResult?> {
                override fun onComplete(task: Task<AuthResult?>) {
                    if (task.isSuccessful) {
                        // Sign in success, pass the signed-in user's information to the page
                        Log.d(TAG, "signInWithCredential:success")
                        val user: FirebaseUser? = mFirebaseAuth.getCurrentUser()
                        val mUserVO = UserVO()
                        mUserVO.site = UserVO.SITE_FACEBOOK
                        mUserVO.id = token.userId
                        mUserVO.name = user!!.getDisplayName()
                        mUserVO.email = user.getEmail()
                        snsLoginApp(mUserVO)
                    } else {
                        // If sign in fails, display a message to the user.
                        Log.w(TAG, "signInWithCredential:failure", task.getException())
                        ToastUtil.setToast(
                            mCtx,
                            getString(R.string.COMMON_LOGIN_FAIL)
                        )
                    }
                }
            })
    }

    /**
     * Calls the page's snsLoginApp with four single-quoted arguments in the order site, id, name,
     * email. Each one goes through escapeJs, and a null becomes an empty string. Example: the name
     * O'Neil is written as 'O\'Neil', so the quote cannot end the argument early.
     */
    fun snsLoginApp(mUserVO: UserVO) {
        findViewById<WebView>(R.id.main_webview).loadUrl(
            ("javascript:snsLoginApp('" + escapeJs(mUserVO.site) + "', '" + escapeJs(mUserVO.id) + "', '"
                    + escapeJs(mUserVO.name)
                    + "', '" + escapeJs(mUserVO.email) + "')")
        )
    }

    // Escapes a value for use inside a single-quoted JavaScript string
    private fun escapeJs(value: String?): String {
        return value.orEmpty().replace("\\", "\\\\").replace("'", "\\'")
            .replace("\n", "\\n").replace("\r", "\\r")
    }

    /**
     * BIND_AUTO_CREATE creates AudioService if it is not running. The binding reaches mConnection
     * later, so mService is still null right after this call returns.
     */
    protected fun bindservice() {
        val intent = Intent(this, AudioService::class.java)
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Hands the pending track to the bound service. It does nothing when the page has not asked
     * for a track yet.
     */
    protected fun play() {
        if (mPlayVO != null) mService!!.setPlay(mPlayVO)
    }

    private fun setAudioSetting() {}

    /**
     * Closes the progress bar that an AUDIO_PROGRESS_START broadcast may have opened, then
     * switches the page's controls to the playing state.
     */
    private fun setAudioPlay() {
        Log.i(TAG, "Main : setAudioPlay()")
        closeProgressbar()
        findViewById<WebView>(R.id.main_webview).loadUrl("javascript:audioPlayClick()")
    }

    private fun setAudioPause() {
        Log.i(TAG, "Main : setAudioPause()")
        findViewById<WebView>(R.id.main_webview).loadUrl("javascript:audioPauseClick()")
    }

    private fun setAudioStop() {
        Log.i(TAG, "Main : setAudioStop()")
        findViewById<WebView>(R.id.main_webview).loadUrl("javascript:audioStopClick()")
    }

    /**
     * Back steps through the WebView's own history first. The activity closes only when the page
     * history has nothing left.
     */
    public override fun onBackPressed() {
        if (findViewById<WebView>(R.id.main_webview).canGoBack()) {
            findViewById<WebView>(R.id.main_webview).goBack()
        } else super.onBackPressed()
    }

    /**
     * Stops playback by sending NOTI_CLOSE as a broadcast limited to this app's package, rather
     * than by calling the bound service.
     */
    fun stopStepService() {
        val i = Intent()
        i.setPackage(packageName);
        i.setAction(AudioService.NOTI_CLOSE)
        sendBroadcast(i)
    }

    /**
     * Shows the progress bar from page start to page finish. A failed host lookup ends the
     * activity through a dialog, and links are routed in shouldOverrideUrlLoading. Most other
     * overrides only pass through to super.
     */
    inner class WebViewClientClass : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            openProgressbar()
        }

        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)
        }

        public override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            Log.i("WebView", "History: $url")
            super.doUpdateVisitedHistory(view, url, isReload)
        }

        public override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            closeProgressbar()
        }

        public override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) {
            super.onFormResubmission(view, dontResend, resend)
        }

        /**
         * This older callback reports errors by code. Only a failed host lookup acts: it shows a
         * dialog that cannot be cancelled, and its OK button closes the activity. The dialog is
         * skipped while the activity is finishing, because it could not be shown on a window that
         * is going away. Every other code is only logged.
         */
        public override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?,
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            Log.e(TAG, "# Token : $errorCode")
            when (errorCode) {
                WebViewClient.ERROR_AUTHENTICATION -> {}
                WebViewClient.ERROR_PROXY_AUTHENTICATION -> {}
                WebViewClient.ERROR_CONNECT -> {}
                WebViewClient.ERROR_IO -> {}
                WebViewClient.ERROR_TIMEOUT -> {}
                WebViewClient.ERROR_REDIRECT_LOOP -> {}
                WebViewClient.ERROR_UNSUPPORTED_SCHEME -> {}
                WebViewClient.ERROR_FAILED_SSL_HANDSHAKE -> {}
                WebViewClient.ERROR_BAD_URL -> {}
                WebViewClient.ERROR_HOST_LOOKUP -> if (!isFinishing) {
                    AlertDialog.Builder(mCtx)
                        .setTitle(getString(R.string.COMMON_NOTI))
                        .setMessage(getString(R.string.network_error)).setCancelable(false)
                        .setPositiveButton(
                            getString(R.string.COMMON_OK),
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    dialog.dismiss()
                                    finish()
                                }
                            }).create().show()
                }
                WebViewClient.ERROR_FILE -> {}
                WebViewClient.ERROR_FILE_NOT_FOUND -> {}
                WebViewClient.ERROR_TOO_MANY_REQUESTS -> {}
                WebViewClient.ERROR_UNKNOWN -> {}
            }
        }

        public override fun onReceivedHttpAuthRequest(
            view: WebView?,
            handler: HttpAuthHandler?,
            host: String?,
            realm: String?,
        ) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm)
        }

        public override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
            super.onScaleChanged(view, oldScale, newScale)
        }

        public override fun onTooManyRedirects(view: WebView?, cancelMsg: Message?, continueMsg: Message?) {
            super.onTooManyRedirects(view, cancelMsg, continueMsg)
        }

        public override fun onUnhandledKeyEvent(view: WebView?, event: KeyEvent?) {
            super.onUnhandledKeyEvent(view, event)
        }

        public override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean {
            return super.shouldOverrideKeyEvent(view, event)
        }

        /**
         * Returns true on every path, so the WebView never navigates on its own. "market:" links
         * go to a store app and are dropped if none is installed. "intent:" links are parsed and
         * launched as described below. Any other URL is loaded again in this same WebView.
         */
        public override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            val webUrl = Uri.parse(url)
            if (webUrl.scheme == "market") {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = webUrl
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                return true
            } else {
                if (webUrl.scheme == "intent") {
                    try {
                        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        // The page may only open what a browser could: no component or selector of its own
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.component = null
                        intent.selector = null
                        // An intent with no package launches nothing, but the link is still
                        // consumed.
                        if (!TextUtils.isEmpty(intent.getPackage())) {
                            if (packageManager.getLaunchIntentForPackage(intent.getPackage()!!) != null) {
                                startActivity(intent)
                            } else {
                                val intent2 = Intent(Intent.ACTION_VIEW)
                                intent2.data = Uri.parse("market://details?id=" + intent.getPackage())
                                startActivity(intent2)
                            }
                        }
                        return true
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                } else {
                    view?.loadUrl(url)
                }
            }
            return true
        }
    }

    /**
     * Shows page alert and confirm dialogs as native dialogs through setDialog. Returning true
     * tells the WebView the dialog is handled, and page script waits until result.confirm or
     * result.cancel is called. The alert only wires a confirm button, while the confirm dialog
     * wires both.
     */
    inner class WebChromeClientClass : WebChromeClient() {
        override fun onJsAlert(
            view: WebView?,
            url: String?,
            message: String,
            result: JsResult,
        ): Boolean {
            setDialog(getString(R.string.COMMON_NOTI), message, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    result.confirm()
                }
            })
            return true
        }

        override fun onJsConfirm(
            view: WebView?,
            url: String?,
            message: String,
            result: JsResult,
        ): Boolean {
            setDialog(getString(R.string.COMMON_NOTI), message, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    result.confirm()
                }
            }, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    result.cancel()
                }
            })
            return true
        }
    }

    /**
     * Opens VideoActivity with the page-supplied id under the "id" extra.
     */
    fun goVideo(id: String) {
        val intent = Intent(mCtx, VideoActivity::class.java)
        intent.putExtra("id", id)
        startActivity(intent)
    }

    inner class WebInterface {
        /**
         * Builds a new PlayVO from the page's five values. If a service is bound, the track is
         * handed over at once. Otherwise the service is started, pause is cleared so the coming
         * broadcasts reach the page, and a bind is requested; onServiceConnected then passes
         * mPlayVO through play().
         */
        @JavascriptInterface
        fun AudiosSetPlay(key: String, title: String, subtitle: String, url: String, type: String) {
            Log.i(TAG, "WebInterface : FFWPChurch.AudiosSetPlay()")
            mPlayVO = PlayVO()
            mPlayVO!!.playKey = key
            mPlayVO!!.playTitle = title
            mPlayVO!!.playSubTitle = subtitle
            mPlayVO!!.playURL = url
            mPlayVO!!.playType = type
            val service = mService
            if (service != null) {
                service.setPlay(mPlayVO)
            } else {
                startAudioService()
                pause = false
                if (!mBound) bindservice()
            }
        }

        /**
         * Does nothing when no service is bound. AudioPause below works the same way.
         */
        @JavascriptInterface
        fun AudioPlay() {
            Log.i(TAG, "WebInterface : FFWPChurch.AudioPlay()")
            val service = mService
            if (service != null) {
                service.Play()
            }
        }

        @JavascriptInterface
        fun AudioPause() {
            Log.i(TAG, "WebInterface : FFWPChurch.AudioPause()")
            val service = mService
            if (service != null) {
                service.Pause()
            }
        }

        @JavascriptInterface
        fun AudioStop() {
            Log.i(TAG, "WebInterface : FFWPChurch.AudioStop()")
            stopStepService()
        }

        /**
         * Reports false when no service is bound, the same answer as a bound service that is not
         * playing.
         */
        @JavascriptInterface
        fun AudioIsPlay(): Boolean {
            Log.i(TAG, "WebInterface : FFWPChurch.AudioIsPlay()")
            val service = mService
            if (service != null) {
                return service.isPlaying()
            } else {
                return false
            }
        }

        /**
         * Returns the service's current track as JSON, or an empty string when no service is
         * bound.
         */
        @JavascriptInterface
        fun AudioGetInfo(): String {
            Log.i(TAG, "WebInterface : FFWPChurch.AudioGetInfo()")
            var result = ""
            val service = mService
            if (service != null) {
                result = gson.toJson(service.getPlayVO())
            }
            return result
        }

        @JavascriptInterface
        fun VideoSetPlay(id: String) {
            Log.i(TAG, "WebInterface : FFWPChurch.VideoSetPlay()")
            goVideo(id)
        }

        /**
         * The title becomes the chooser heading, the subtitle the subject, and the url the shared
         * text.
         */
        @JavascriptInterface
        fun ShareLink(title: String, subtitle: String, url: String) {
            Log.i(TAG, "WebInterface : FFWPChurch.ShareLink()")
            intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, subtitle)
            intent.putExtra(Intent.EXTRA_TEXT, url)
            startActivity(Intent.createChooser(intent, title))
        }

        /**
         * Asks for music-stream focus on every call and ignores the result, then speaks. On
         * Lollipop and later, speech uses the overload with an utterance id; on older versions it
         * uses the parameter map.
         */
        @JavascriptInterface
        fun TTSRead(messgae: String) {
            Log.i(TAG, "WebInterface : FFWPChurch.TTSRead()")
            if (mAudioManager != null) mAudioManager!!.requestAudioFocus(
                audioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ttsPlay(messgae)
            } else {
                ttsPlayLegacy(messgae)
            }
        }

        @JavascriptInterface
        fun TTSStop() {
            Log.i(TAG, "WebInterface : FFWPChurch.TTSStop()")
            if (textToSpeech != null && prepared) {
                textToSpeech!!.stop()
            }
        }

        @JavascriptInterface
        fun TTSIsPlay(): Boolean {
            Log.i(TAG, "WebInterface : FFWPChurch.TTSIsPlay()")
            return if (textToSpeech != null && prepared) {
                textToSpeech!!.isSpeaking()
            } else false
        }

        /**
         * The page sends the rate as text. "1.5" becomes 1.5f, while a value that is not a number
         * makes toFloat throw NumberFormatException.
         */
        @JavascriptInterface
        fun TTSSpeechRate(value: String) {
            Log.i(TAG, "WebInterface : FFWPChurch.TTSSpeechRate()")
            if (textToSpeech != null && prepared) {
                textToSpeech!!.setSpeechRate(value.toFloat())
            }
        }

        /**
         * Google and Facebook are matched against UserVO constants, and Kakao against the literal
         * "kakao". Empty or unknown values are ignored. A Kakao login reports back through
         * SessionCallback, not here.
         */
        @JavascriptInterface
        fun SNSLogin(value: String) {
            Log.i(TAG, "WebInterface : FFWPChurch.SNSLogin()")
            if (TextUtils.isEmpty(value)) {
                return
            } else if (value == UserVO.SITE_GOOGLE) {
                googleSignIn()
            } else if (value == UserVO.SITE_FACEBOOK) {
                faceBookSignIn()
            } else if (value == "kakao") {
                KakaoLoginButton(mCtx).call()
            }
        }

        /**
         * Opens any URI the page passes with ACTION_VIEW. An ActivityNotFoundException is not
         * caught here.
         */
        @JavascriptInterface
        fun openBrowser(value: String) {
            Log.i(TAG, "WebInterface : FFWPChurch.openBrowser()")
            intent = Intent(Intent.ACTION_VIEW, Uri.parse(value))
            startActivity(intent)
        }

        /**
         * Returns the versionName of this app's own package.
         */
        @JavascriptInterface
        @Throws(PackageManager.NameNotFoundException::class)
        fun AppVersion(): String {
            Log.i(TAG, "WebInterface : FFWPChurch.AppVersion()")
            val pInfo = getPackageManager().getPackageInfo(getPackageName(), 0)
            return pInfo.versionName;
        }
    }

    /**
     * QUEUE_FLUSH drops any speech in progress. The utterance id is the activity's hash code, so
     * every utterance from this activity shares one id. The call does nothing while textToSpeech
     * is null.
     */
    private fun ttsPlay(message: String) {
        textToSpeech?.speak(message, TextToSpeech.QUEUE_FLUSH, null, "" + hashCode())
    }

    /**
     * Older engines take the utterance id through this parameter map. Without it the progress
     * listener gets no callbacks, so the fixed "MessageId" keeps onStart and onDone firing.
     */
    private fun ttsPlayLegacy(message: String) {
        val params = HashMap<String, String>()
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId")
        textToSpeech?.speak(message, TextToSpeech.QUEUE_FLUSH, params)
    }
}
