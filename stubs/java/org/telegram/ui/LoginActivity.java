package org.telegram.ui;

/**
 * Stand-in for the Telegram client's sign-in screen: only the type that GlobalVar names.
 */
public class LoginActivity {
    public static class LoginActivitySmsView {
    }
}
