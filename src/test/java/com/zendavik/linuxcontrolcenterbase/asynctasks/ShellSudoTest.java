/*
 * Stores a device that logs in with an absolute key-file path and an empty password. It runs a
 * sudo command through SendAdvancedShellAsyncTask and reads the command's output back from a file
 * the command wrote. The shell channel has no callback, so that file is the only result. tearDown
 * kills the SSH session, clears the advanced device and deletes the file.
 */
package com.zendavik.linuxcontrolcenterbase.asynctasks;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.SSHManager;
import com.zendavik.linuxcontrolcenterbase.models.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * A sudo command on the shell channel (the path of scheduled tasks and widgets) of a device that
 * logs in with its key file, on the OpenSSH server on 127.0.0.1:2222.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellSudoTest {

    /**
     * The nanoTime suffix keeps the result file unique per run.
     */
    private final File result = new File("/tmp/lcc-linux4-" + System.nanoTime());

    @After
    public void tearDown() {
        SSHManager.killSession();
        DeviceManager.clearAdvancedDevice();
        result.delete();
    }

    @Test
    public void sudoOnTheShellGetsTheStoredSudoPassword() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Device device = new Device(context);
        Device.DeviceConnection connection = device.getConnection();
        connection.setIp("127.0.0.1");
        connection.setPort(2222);
        connection.setUser("lcctest");
        // With an empty password the login has to come from the key file.
        connection.setPassword("");
        connection.setSshKey(new File(".hosts/id_rsa").getAbsolutePath());
        connection.setSudoPassword("lcctest-password");
        DeviceManager.saveDevice(context, device);

        // sh -c puts the redirect inside the sudo'd shell, so root writes the file, and id -un
        // prints root only if the sudo password was accepted.
        new SendAdvancedShellAsyncTask(context, device.getId()).execute("sudo sh -c 'id -un > " + result + "'");
        // Waits up to 200 × 100 ms for the file to have content. length() is also 0 while the file
        // does not exist yet.
        for (int i = 0; i < 200 && result.length() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals("root", new String(Files.readAllBytes(result.toPath())).trim());
    }
}
