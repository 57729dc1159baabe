/*
 * Lets a screen run the same action either right away or after a required login, as MoreFragment
 * does.
 */
package listener;

/**
 * Told once the user has logged in.
 */
public interface ForceLoginListener {
    void onLoggedIn();
}
