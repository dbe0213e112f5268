// Stand-in for Firebase Auth, which no registry here serves; it reaches no Firebase service.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * No account can sign in here: signInWithCredential gives a failed Task, unless a test's own call
 * gave an account with setAccount; then it signs that account in.
 */
public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser account;
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public void setAccount(FirebaseUser account) {
        this.account = account;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (account == null) return Tasks.forException(new Exception("no account for " + credential.getProvider()));
        currentUser = account;
        return Tasks.forResult(new AuthResult() {});
    }
}
