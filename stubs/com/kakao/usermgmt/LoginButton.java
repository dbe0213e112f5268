// Stand-in for the Kakao SDK, which no registry here serves; it reaches no Kakao service.
package com.kakao.usermgmt;

import android.content.Context;
import android.widget.FrameLayout;

import com.kakao.auth.AuthType;

import java.util.Collections;
import java.util.List;

public class LoginButton extends FrameLayout {
    public LoginButton(Context context) {
        super(context);
    }

    private List<AuthType> getAuthTypes() {
        return Collections.singletonList(AuthType.KAKAO_LOGIN_ALL);
    }
}
