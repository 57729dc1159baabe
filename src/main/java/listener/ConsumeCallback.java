/*
 * Reports whether consuming a store purchase succeeded or failed.
 */
package listener;

/**
 * Result of consuming a store purchase.
 */
public interface ConsumeCallback {
    void onConsumed();

    void onConsumeFailed();
}
