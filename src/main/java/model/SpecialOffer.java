/*
 * Holds one special offer. paymentType and type are separate codes: one says how the offer is
 * paid, the other what kind of offer it is.
 */
package model;

/**
 * A time-limited offer for the user: its code, banner, message, how it is paid (type 3 is
 * the online gateway) and its kind (type 1 is a discount code for the shop).
 */
public class SpecialOffer {
    private int paymentType;
    /**
     * For an offer of type 1, this is the discount code to use in the shop.
     */
    private String code;
    private String imageUrl;
    /**
     * Seconds left until the offer ends.
     */
    private long remainingTime;
    private String message;
    private int type;

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Returns the value as it was stored. Nothing here counts it down, so a caller must track
     * elapsed time itself.
     */
    public long getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
