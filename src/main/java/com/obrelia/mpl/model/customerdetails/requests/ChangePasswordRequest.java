/*
 * Gathers email, session token, current and new password for a password change.
 */
package com.obrelia.mpl.model.customerdetails.requests;

/** Request that changes the password. */
public class ChangePasswordRequest {

    private String email;
    private String sessionToken;
    /**
     * newPassword and password are distinct fields; passing them the wrong way round swaps the old
     * and new values.
     */
    private String newPassword;
    private String password;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
