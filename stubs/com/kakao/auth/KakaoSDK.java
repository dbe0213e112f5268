// Stand-in for the Kakao SDK, which no registry here serves; it reaches no Kakao service.
package com.kakao.auth;

import android.content.Context;

public final class KakaoSDK {
    private static Context context;

    /** Keeps the application context that the app's adapter hands over. */
    public static void init(KakaoAdapter adapter) {
        context = adapter.getApplicationConfig().getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
