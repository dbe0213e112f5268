// Stand-in for the Kakao SDK, which no registry here serves; it reaches no Kakao service.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;

import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

/**
 * The Kakao session. No account can sign in here: open reports onSessionOpenFailed to the
 * callbacks, unless a test's own call gave the session an account with setAccount; then the
 * session opens for that account.
 */
public class Session {
    private static final Session current = new Session();
    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private MeV2Response account;
    private boolean opened;

    public static Session getCurrentSession() {
        return current;
    }

    public void addCallback(ISessionCallback callback) {
        if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public void setAccount(MeV2Response account) {
        this.account = account;
        opened = false;
    }

    /** The account of an opened session, else null. */
    public MeV2Response getOpenedAccount() {
        return opened ? account : null;
    }

    public void open(AuthType authType, Activity activity) {
        opened = account != null;
        for (ISessionCallback callback : new ArrayList<>(callbacks)) {
            if (opened) callback.onSessionOpened();
            else callback.onSessionOpenFailed(new KakaoException("no Kakao account to sign in with"));
        }
    }

    /** This stand-in starts no activity, so no result is ever its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
