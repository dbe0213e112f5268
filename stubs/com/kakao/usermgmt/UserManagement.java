// Stand-in for the Kakao SDK, which no registry here serves; it reaches no Kakao service.
package com.kakao.usermgmt;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

import java.util.List;

public class UserManagement {
    private static final UserManagement instance = new UserManagement();

    public static UserManagement getInstance() {
        return instance;
    }

    /** Answers with the opened session's account, or onSessionClosed when no session is open. */
    public void me(List<String> keys, MeV2ResponseCallback callback) {
        MeV2Response account = Session.getCurrentSession().getOpenedAccount();
        if (account == null) callback.onSessionClosed(new ErrorResult("session is closed"));
        else callback.onSuccess(account);
    }
}
