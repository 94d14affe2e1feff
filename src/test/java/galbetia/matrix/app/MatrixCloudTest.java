package galbetia.matrix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import galbetia.matrix.MatrixError;
import galbetia.matrix.model.User;
import galbetia.matrix.service.MatrixHeader;
import galbetia.matrix.service.LoopbackServer.Outcome;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.caldelio.littlebabysitter.utils.HostCommunicationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.Cloud;
import stubs.host.Hosts;
import stubs.server.StandInServer;

/** The app's SDK calls reach the Matrix cloud stand-in and its hosts (the app's Matrix.init in MyApplication). */
@RunWith(RobolectricTestRunner.class)
public class MatrixCloudTest {

    @Before
    public void start() {
        StandInServer.start();
    }

    /** Registers an account with the verify code the cloud wrote to the log. */
    private static long register(String phone, String password) throws Exception {
        Outcome<Void> sent = new Outcome<>();
        Matrix.accountManager().requireVerifyCode(phone, 2, sent);
        sent.get();
        Outcome<User> user = new Outcome<>();
        Matrix.accountManager().register(phone, null, password, Cloud.verifyCode(phone), "小明", user);
        return user.get().userId;
    }

    private static Outcome<User> login(String phone, String password) {
        Outcome<User> user = new Outcome<>();
        Matrix.accountManager().login(phone, password, user);
        return user;
    }

    @Test
    public void registeredAccountLogsInAndAWrongPasswordOrCodeIsRefused() throws Exception {
        Outcome<User> noCode = new Outcome<>();
        Matrix.accountManager().register("13900000001", null, "secret", "123", "小明", noCode);
        try {
            noCode.get();
            fail();
        } catch (MatrixError e) {
            assertEquals("验证码错误", e.getMessage());
        }
        long userId = register("13900000001", "secret");
        try {
            login("13900000001", "wrong").get();
            fail();
        } catch (MatrixError e) {
            assertEquals(3503, e.getErrorCode());
            assertFalse(Matrix.accountManager().isLogin());
        }
        assertEquals(userId, login("13900000001", "secret").get().userId);
        assertTrue(Matrix.accountManager().isLogin());
    }

    private static String send(String command, String hostId) throws Exception {
        final Object[] result = new Object[1];
        HostCommunicationManager.sendInstruction(command, hostId, new HostCommunicationManager.CommunicationCallBack() {
            @Override
            public void OnSuccess(String response) {
                result[0] = response;
            }

            @Override
            public void OnFailure(Throwable e) {
                result[0] = e;
            }
        });
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result[0] instanceof MatrixError ? "error " + ((MatrixError) result[0]).getErrorCode() : (String) result[0];
    }

    @Test
    public void controlCommandGetsTheHostsReplyAndAMissingHostAnError() throws Exception {
        register("13900000002", "secret");
        login("13900000002", "secret").get();
        Hosts.pair("A1B2C3D4E5F6", "0005", "00A1B2C3", "STUB00011234567800");
        // ZeroFireSwitchActivity: "7401" + key code + "00FFFFFF" + state; success is the head + "0000".
        assertEquals("74010000", send("740100A1B2C300FFFFFF01", "A1B2C3D4E5F6"));
        assertEquals("error 3602", send("740100A1B2C300FFFFFF01", "000000000000"));
    }

    @Test
    public void regionLookupHandsAnErrorPageWithoutBodyToItsCallback() throws Exception {
        StandInServer.handle("lbrouter.region-service.example",
                exchange -> StandInServer.reply(exchange, 502, "text/html", new byte[0]));
        Outcome<String> region = new Outcome<>();
        Matrix.configGlobal("caldelio", 1, "CN", region);
        try {
            region.get();
            fail();
        } catch (MatrixError e) {
            assertEquals(502, e.getErrorCode());
        }
    }

    /** Enabled twice, then disabled while its request is on the way: no renewal follows. */
    @Test
    public void fastReportRenewsNoMoreOnceDisabled() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        CountDownLatch answer = new CountDownLatch(1);
        StandInServer.handle("router.galbetia.cn", exchange -> {
            requests.incrementAndGet();
            try {
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.getResponseHeaders().set(MatrixHeader.KEY_MSG_NAME, MatrixHeader.MSG_ACK);
            StandInServer.reply(exchange, 200, MatrixHeader.TYPE_ZC_OBJECT, "{}".getBytes());
        });
        DeviceDataManager manager = Matrix.deviceDataManager();
        Outcome<Void> enabled = new Outcome<>();
        manager.enableDeviceFastReport("2001", 7, 2, new Outcome<Void>());
        manager.enableDeviceFastReport("2001", 7, 2, enabled);
        shadowOf(Looper.getMainLooper()).idle();
        manager.disableDeviceFastReport("2001", 7, new Outcome<Void>());
        answer.countDown();
        enabled.get();
        int sent = requests.get();
        for (int i = 0; i < 3; i++) {
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        }
        Thread.sleep(300);
        assertEquals(sent, requests.get());
    }
}
