// Stand-in for the Kakao SDK, which no registry here serves; it reaches no Kakao service.
package com.kakao.auth;

import android.content.Context;

public interface IApplicationConfig {
    Context getApplicationContext();
}
