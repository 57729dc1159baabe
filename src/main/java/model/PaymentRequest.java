/*
 * Holds the user's account details together with the status and message of the request that
 * returned them, so one object serves as both the account and the answer to the call. It has no
 * logic beyond getters and setters.
 */
package model;

/**
 * Account record and request result in one: the signed-in user's id, token, credit, phone,
 * email and two-step setting, plus the status code and message of the request that returned it.
 */
public class PaymentRequest {
    private int id;
    private String token;
    /**
     * A whole number, so no fractional credit can be stored.
     */
    private int credit;
    private String phone;
    private String email;
    /**
     * Mirrors the setting as the server reports it. Changing it on the server goes through
     * ApiClient.setTwoStep, whose answer arrives on OnToggleResultListener.
     */
    private boolean twoStepEnabled;
    /**
     * Status and message describe the request, not the account. The fields above hold the account
     * as it was returned.
     */
    private int status;
    private String message;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isTwoStepEnabled() {
        return twoStepEnabled;
    }

    public void setTwoStepEnabled(boolean twoStepEnabled) {
        this.twoStepEnabled = twoStepEnabled;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
