// Stand-in for the Kakao SDK, which no registry here serves; it reaches no Kakao service.
package com.kakao.usermgmt.response.model;

public class UserAccount {
    private final String email;

    public UserAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
