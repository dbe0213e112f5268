// Stand-in for Firebase Auth, which no registry here serves; it reaches no Firebase service.
package com.google.firebase.auth;

public interface AuthResult {
}
