/*
 * Sends account requests to the account service. Each public method builds a parameter map and
 * calls requestAsync with a DelegateCallback, which turns the reply string into the caller's type.
 * Only login passes keepSession = true, so only login saves the userId and tokens in
 * AccountStorage. isLogin and logout work on that storage alone. updateAccessToken is the only
 * blocking call; it trades the stored refresh token for new tokens.
 */
package galbetia.matrix.app;

import galbetia.matrix.MatrixCallback;
import galbetia.matrix.MatrixError;
import galbetia.matrix.model.User;
import galbetia.matrix.service.MatrixService;
import galbetia.matrix.service.ServiceApi;
import galbetia.matrix.service.StringRequest;
import galbetia.matrix.util.DelegateCallback;
import galbetia.matrix.util.GsonUtil;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号管理：登录、注册、验证码、重置密码。
 * <p>
 * Requests and replies (JSON, service ServiceApi.ACCOUNT_SERVICE):
 * login {account, password} and resetPassword {account, password, verifyCode} and
 * register {phone, email, password, verifyCode, nickName} answer a user
 * {userId, nickName, phone, email, accessToken, refreshToken}; only login keeps the session.
 * checkAccountExist {account} answers {exist}; requireVerifyCode {account, template} answers
 * anything; updateAccessToken {refreshToken} answers {accessToken[, refreshToken]}.
 */
public class AccountManager {
    /**
     * JSON key names used both when reading replies and in the refresh request.
     */
    static final String KEY_ACCESS_TOKEN = "accessToken";
    static final String KEY_REFRESH_TOKEN = "refreshToken";

    /**
     * A single service bound to the account service and its version, shared by every request
     * below.
     */
    private final MatrixService service = new MatrixService(ServiceApi.ACCOUNT_SERVICE, ServiceApi.ACCOUNT_VERSION);

    /**
     * Package-private, so instances are made only inside galbetia.matrix.app.
     */
    AccountManager() {
    }

    public void login(String account, String password, MatrixCallback<User> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        // keepSession = true, so the tokens are saved while the reply is converted into the User.
        service.requestAsync(ServiceApi.LOGIN, params, userCallback(callback, true));
    }

    public void register(String phone, String email, String password, String verifyCode, String nickName,
                         MatrixCallback<User> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("email", email);
        params.put("password", password);
        params.put("verifyCode", verifyCode);
        params.put("nickName", nickName);
        // Saves no tokens, so registering creates no session here; a later login does.
        service.requestAsync(ServiceApi.REGISTER, params, userCallback(callback, false));
    }

    public void checkAccountExist(String account, MatrixCallback<Boolean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        service.requestAsync(ServiceApi.CHECK_ACCOUNT_EXIST, params, new DelegateCallback<Boolean>(callback) {
            @Override
            protected Boolean convert(String result) {
                // The reply's "exist" value becomes the Boolean handed to the caller.
                return GsonUtil.parseBoolean(result, "exist");
            }
        });
    }

    public void requireVerifyCode(String account, int template, MatrixCallback<Void> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("template", template);
        // No convert override here, so this call site adds no handling of the reply body.
        service.requestAsync(ServiceApi.REQUIRE_VERIFY_CODE, params, new DelegateCallback<>(callback));
    }

    public void resetPassword(String account, String newPassword, String verifyCode, MatrixCallback<User> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        // The new password goes under the same "password" key that login uses.
        params.put("password", newPassword);
        params.put("verifyCode", verifyCode);
        service.requestAsync(ServiceApi.RESET_PASSWORD, params, userCallback(callback, false));
    }

    public boolean isLogin() {
        // Logged in only means an access token is stored; it is not checked for expiry here.
        return AccountStorage.TokenType.Access.restore() != null;
    }

    public void logout() {
        // Clears only the local storage, without a server request.
        AccountStorage.clear();
    }

    /**
     * Synchronous: trades the refresh token for a new access token and keeps it.
     */
    public void updateAccessToken() throws MatrixError {
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_REFRESH_TOKEN, AccountStorage.TokenType.Refresh.restore());
        // Blocks until the reply arrives. If the request fails, MatrixError propagates before any
        // token is saved.
        String result = service.request(new StringRequest(ServiceApi.UPDATE_ACCESS_TOKEN, null, params));
        AccountStorage.TokenType.Access.save(GsonUtil.parseString(result, KEY_ACCESS_TOKEN));
        // The refresh token is optional in the reply. For {"accessToken":"a"}, only the access
        // token is replaced and the stored refresh token stays.
        String refreshToken = GsonUtil.parseString(result, KEY_REFRESH_TOKEN);
        if (refreshToken != null) {
            AccountStorage.TokenType.Refresh.save(refreshToken);
        }
    }

    private static DelegateCallback<User> userCallback(MatrixCallback<User> callback, final boolean keepSession) {
        return new DelegateCallback<User>(callback) {
            @Override
            protected User convert(String result) {
                // The tokens are read again from the same raw reply string with GsonUtil, not from
                // the User object.
                User user = new Gson().fromJson(result, User.class);
                if (keepSession) {
                    AccountStorage.save(user.userId, GsonUtil.parseString(result, KEY_ACCESS_TOKEN),
                            GsonUtil.parseString(result, KEY_REFRESH_TOKEN));
                }
                return user;
            }
        };
    }
}
