// Stand-in for the Kakao SDK, which no registry here serves; it reaches no Kakao service.
package com.kakao.auth;

public enum AuthType {
    KAKAO_LOGIN_ALL
}
