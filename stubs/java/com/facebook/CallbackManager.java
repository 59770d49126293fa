package com.facebook;

/**
 * Stand-in for the Facebook SDK callback manager, to which dialogs register their callbacks.
 */
public interface CallbackManager {
    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
