package galbetia.matrix.app;

import galbetia.matrix.util.PreferencesUtils;

/**
 * Keeps the logged-in user's id and tokens in the SDK's preferences, under keys of its own so
 * that the app's keys ("userId", "account", ...) are left alone.
 */
class AccountStorage {
    private static final String KEY_USER_ID = "matrix_user_id";

    enum TokenType {
        Access("matrix_access_token"),
        Refresh("matrix_refresh_token");

        private final String key;

        TokenType(String key) {
            this.key = key;
        }

        /**
         * @return the stored token, null when there is none
         */
        String restore() {
            return PreferencesUtils.getString(Matrix.appContext, key);
        }

        void save(String token) {
            PreferencesUtils.putString(Matrix.appContext, key, token);
        }
    }

    static long restoreUserId() {
        return PreferencesUtils.getLong(Matrix.appContext, KEY_USER_ID, 0);
    }

    static void save(long userId, String accessToken, String refreshToken) {
        PreferencesUtils.putLong(Matrix.appContext, KEY_USER_ID, userId);
        TokenType.Access.save(accessToken);
        TokenType.Refresh.save(refreshToken);
    }

    static void clear() {
        PreferencesUtils.remove(Matrix.appContext, KEY_USER_ID);
        PreferencesUtils.remove(Matrix.appContext, TokenType.Access.key);
        PreferencesUtils.remove(Matrix.appContext, TokenType.Refresh.key);
    }
}
