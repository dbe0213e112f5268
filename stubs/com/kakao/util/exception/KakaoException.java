// Stand-in for the Kakao SDK, which no registry here serves; it reaches no Kakao service.
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
    public KakaoException(String message) {
        super(message);
    }
}
