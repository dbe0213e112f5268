// Stand-in for the Kakao SDK, which no registry here serves; it reaches no Kakao service.
package com.kakao.network;

public class ErrorResult {
    private final String errorMessage;

    public ErrorResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
