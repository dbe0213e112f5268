// Stand-in for the Kakao SDK, which no registry here serves; it reaches no Kakao service.
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
