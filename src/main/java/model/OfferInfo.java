/*
 * Holds an offer's payment details and has no logic of its own. Readers take the amount to credit,
 * the server's payment id and the store product id from it.
 */
package model;

/**
 * Payment details the server returns for a special offer: what the purchase credits, the
 * server-side payment id and the store product to buy.
 */
public class OfferInfo {
    private String chargeAmount;
    /**
     * Kept as an int, while the amount and the product id stay as the text received.
     */
    private int paymentId;
    private String productId;

    public String getChargeAmount() {
        return chargeAmount;
    }

    public void setChargeAmount(String chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    public int getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(int paymentId) {
        this.paymentId = paymentId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
