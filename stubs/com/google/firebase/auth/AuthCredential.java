// Stand-in for Firebase Auth, which no registry here serves; it reaches no Firebase service.
package com.google.firebase.auth;

public class AuthCredential {
    private final String provider;
    private final String token;

    public AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }
}
