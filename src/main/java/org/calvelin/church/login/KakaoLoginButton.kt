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
            val result = getAuthTypes.invoke(this)
            if (result == null) {
                throw TypeCastException("null cannot be cast to non-null type kotlin.collections.List<com.kakao.auth.AuthType>")
            }

            val types = result as List<AuthType>
            // With exactly one type the session opens with it directly; otherwise the parent's own
            // click handling gets the same list.
            if (types.size == 1) {
                val session = Session.getCurrentSession()
                val type = types[0]
                val ctx = this.context
                if (ctx == null) {
                    throw TypeCastException("null cannot be cast to non-null type android.app.Activity")
                }

                session.open(type, ctx as Activity)
            } else {
                val onClickLoginButton = LoginButton::class.java.getDeclaredMethod("onClickLoginButton", List::class.java)
                onClickLoginButton.isAccessible = true
                onClickLoginButton.invoke(this, types)
            }
        } catch (e: Exception) {
            // Fall back to opening a session with every login type
            val session = Session.getCurrentSession()
            val type = AuthType.KAKAO_LOGIN_ALL
            val ctx = this.context
            if (ctx == null) {
                throw TypeCastException("null cannot be cast to non-null type android.app.Activity")
            }

            // The context must be an Activity, and this cast sits outside any try.
            session.open(type, ctx as Activity)
        }

    }

}
