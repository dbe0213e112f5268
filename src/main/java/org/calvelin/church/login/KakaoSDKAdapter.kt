/*
 * Gives the Kakao SDK an application config whose context comes from
 * GlobalApplication.getGlobalApplicationContext() on each call; the start test expects
 * KakaoSDK.getContext() to be the application itself.
 */
package org.calvelin.church.login

import android.content.Context
import com.kakao.auth.IApplicationConfig
import com.kakao.auth.KakaoAdapter
import org.calvelin.church.GlobalApplication

/**
 * Hands the Kakao SDK the application as its context.
 */
class KakaoSDKAdapter : KakaoAdapter() {
    override fun getApplicationConfig(): IApplicationConfig {
        return object : IApplicationConfig {
            override fun getApplicationContext(): Context {
                return GlobalApplication.getGlobalApplicationContext()
            }
        }
    }
}
