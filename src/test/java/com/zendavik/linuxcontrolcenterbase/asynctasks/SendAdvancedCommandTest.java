package com.zendavik.linuxcontrolcenterbase.asynctasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zendavik.linuxcontrolcenterbase.interfaces.ResponseInterface;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.SSHManager;
import com.zendavik.linuxcontrolcenterbase.models.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Commands sent the way the Linux remote's screens send them, to the OpenSSH server on
 * 127.0.0.1:2222 started by scripts/setup-hosts.sh.
 */
@RunWith(RobolectricTestRunner.class)
public class SendAdvancedCommandTest {

    /**
     * The account's login password. saveHost also stores it as the sudo password, whichever login
     * a test picks.
     */
    private static final String PASSWORD = "lcctest-password";

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        SSHManager.killSession();
    }

    /**
     * The test passes either a password or a key file and null for the other, so the task must log
     * in with the one that is set.
     */
    private String saveHost(String password, String keyFile) {
        Device device = new Device(context);
        Device.DeviceConnection connection = device.getConnection();
        connection.setIp("127.0.0.1");
        connection.setPort(2222);
        connection.setUser("lcctest");
        connection.setPassword(password);
        connection.setSshKey(keyFile);
        connection.setSudoPassword(PASSWORD);
        DeviceManager.saveDevice(context, device);
        return device.getId();
    }

    /** The answer the task hands its callback: the output, or "error CODE". */
    private String execute(String deviceId, String command) throws InterruptedException {
        // Stays null until the task calls back, and the wait loop below stops as soon as it is
        // set.
        final AtomicReference<String> answer = new AtomicReference<>();
        new SendAdvancedExecuteAsyncTask(context, deviceId, new ResponseInterface() {
            public void onSuccess(String response) { answer.set(response); }
            public void onError(int errorCode) { answer.set("error " + errorCode); }
        }).execute(command);
        // Polls up to 300 times, 100 ms apart (about 30 s). Each pass idles the main looper so the
        // result the task posts there can reach the callback. With no answer the method returns
        // null and the caller's assertEquals fails.
        for (int i = 0; i < 300 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return answer.get();
    }

    @Test
    public void executeReturnsTheCommandOutput() throws Exception {
        assertEquals("lcctest 42", execute(saveHost(PASSWORD, null), "echo $(whoami) $((6*7))"));
    }

    @Test
    public void shellCommandRunsOnTheHost() throws Exception {
        // The nanoTime suffix makes the name unique per run, so a file left over from an earlier
        // run cannot pass the test.
        File file = new File("/tmp/lcc-tests2-" + System.nanoTime());
        new SendAdvancedShellAsyncTask(context, saveHost(PASSWORD, null)).execute("touch " + file);
        // The shell task has no callback, so the test waits up to about 30 s for the file itself
        // to appear.
        for (int i = 0; i < 300 && !file.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(file.exists());
        file.delete();
    }

    @Test
    public void loginTakesTheKeyFileOrThePassword() throws Exception {
        assertEquals("lcctest", execute(saveHost(null, ".hosts/id_rsa"), "whoami"));
        // A wrong password with no key goes down the onError path and comes back as ERROR_UNKNOWN.
        assertEquals("error " + ResponseInterface.ERROR_UNKNOWN, execute(saveHost("wrong-password", null), "whoami"));
    }

    @Test
    public void sudoCommandGetsTheSudoPassword() throws Exception {
        // sudo prints root only if the task answered sudo's prompt with the stored sudo password.
        assertEquals("root", execute(saveHost(PASSWORD, null), "sudo whoami"));
        assertEquals("/etc/sudoers.d", execute(saveHost(PASSWORD, null), "sudo ls -d /etc/sudoers.d"));
    }
}
