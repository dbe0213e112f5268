/*
 * Keeps a static reference to the running Application, so code without a Context can reach it, and
 * initializes the Kakao SDK when the process starts.
 */
package org.calvelin.church

import android.app.Application

import com.kakao.auth.KakaoSDK

import org.calvelin.church.login.KakaoSDKAdapter

class GlobalApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this

        KakaoSDK.init(KakaoSDKAdapter())
    }

    override fun onTerminate() {
        super.onTerminate()
        instance = null
    }

    companion object {
        private var instance: GlobalApplication? = null

        fun getGlobalApplicationContext(): GlobalApplication {
            // Throws IllegalStateException before onCreate has run or after onTerminate, because
            // instance is null then.
            checkNotNull(instance) { "This Application does not inherit com.kakao.GlobalApplication" }
            return instance!!
        }
    }
}
