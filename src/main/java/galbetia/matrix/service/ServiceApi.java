package galbetia.matrix.service;

/**
 * 云端服务接口名。
 * <p>
 * The one place that names the cloud services and APIs that the account, bind and OTA managers
 * call: the URL is {router}/{service}/v{version}/{api} (see MatrixService.apiUrl). A cloud stand-in
 * must answer exactly these.
 */
public class ServiceApi {
    public static final String ACCOUNT_SERVICE = "zc-account";
    public static final int ACCOUNT_VERSION = 1;
    public static final ServiceApi LOGIN = new ServiceApi("login");
    public static final ServiceApi REGISTER = new ServiceApi("register");
    public static final ServiceApi CHECK_ACCOUNT_EXIST = new ServiceApi("checkAccountExist");
    public static final ServiceApi REQUIRE_VERIFY_CODE = new ServiceApi("requireVerifyCode");
    public static final ServiceApi RESET_PASSWORD = new ServiceApi("resetPassword");
    public static final ServiceApi UPDATE_ACCESS_TOKEN = new ServiceApi("updateAccessToken");

    public static final String BIND_SERVICE = "zc-bind";
    public static final int BIND_VERSION = 1;
    public static final ServiceApi SEND_DEVICE = new ServiceApi("sendDevice");
    public static final ServiceApi GET_ONLINE_STATUS = new ServiceApi("getOnlineStatus");

    public static final String OTA_SERVICE = "zc-ota";
    public static final int OTA_VERSION = 1;
    public static final ServiceApi CHECK_VERSION = new ServiceApi("checkVersion");
    public static final ServiceApi CONFIRM_UPGRADE = new ServiceApi("confirmUpgrade");

    public final String name;

    public ServiceApi(String name) {
        this.name = name;
    }
}
