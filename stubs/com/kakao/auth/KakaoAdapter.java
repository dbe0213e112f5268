// Stand-in for the Kakao SDK, which no registry here serves; it reaches no Kakao service.
package com.kakao.auth;

/** What the app hands KakaoSDK.init. */
public abstract class KakaoAdapter {
    public abstract IApplicationConfig getApplicationConfig();
}
