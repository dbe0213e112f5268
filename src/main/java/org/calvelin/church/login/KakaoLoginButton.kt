package org.calvelin.church.login

import android.app.Activity
import android.content.Context
import com.kakao.auth.AuthType
import com.kakao.auth.Session
import com.kakao.usermgmt.LoginButton

class KakaoLoginButton(context: Context) : LoginButton(context) {

    fun call() {
        try {
            // Reads the parent's private auth types by reflection. Any failure here (method not
            // found, null result, failed cast) is caught below and falls back to KAKAO_LOGIN_ALL.
            val getAuthTypes = LoginButton::class.java.getDeclaredMethod("getAuthTypes")
            getAuthTypes.isAccessible = true
            val types = getAuthTypes.invoke(this) as List<AuthType>
            // With exactly one type the session opens with it directly; otherwise the parent's own
            // click handling gets the same list.
            if (types.size == 1) {
                Session.getCurrentSession().open(types[0], context as Activity)
            } else {
                val onClickLoginButton = LoginButton::class.java.getDeclaredMethod("onClickLoginButton", List::class.java)
                onClickLoginButton.isAccessible = true
                onClickLoginButton.invoke(this, types)
            }
        } catch (e: Exception) {
            // Fall back to opening a session with every login type.
            // The context must be an Activity, and this cast sits outside any try.
            Session.getCurrentSession().open(AuthType.KAKAO_LOGIN_ALL, context as Activity)
        }

    }

}
