/*
 * Checks, under Robolectric with the Ddi layer in place of the device, what the device engine from
 * APIProxy reports and does. The tests seed Ddi values and system properties, call the engine, and
 * compare its answers or the broadcasts and callbacks it produces. App install and uninstall
 * outcomes arrive through the OnAppOperatListener callback, so the Result helper polls with
 * waitFor, which runs the main looper and fails after 30 s.
 */
package com.dorvovan.oaf.apiv3;

import static com.dorvovan.oaf.apiv3.DeviceTestSupport.des;
import static com.dorvovan.oaf.apiv3.DeviceTestSupport.hex;
import static com.rentevik.flashpoint.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

import com.dorvovan.oaf.apiv3.device.pinpad.DukptKeyTypeEnum;
import com.dorvovan.oaf.apiv3.hsm.TerminalUniqueCode;
import com.xinguodu.ddiinterface.Ddi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TerminalTest {

    private final DeviceEngine engine = APIProxy.getDeviceEngine();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void terminalReportsItselfBeepsAndSetsTheClock() throws Exception {
        Ddi.setSerialNumber("N5G0123456");
        Ddi.setSecurityChipVersion("THK88 V1.2");
        ShadowSystemProperties.override("ro.product.firmware", "XGD_V2.1.7");
        // Injects a 16-byte BDK into slot 0 with a 10-byte initial KSN, so that getDeviceInfo
        // below has a KSN to report.
        engine.getPinPad().dukptKeyInject(0, DukptKeyTypeEnum.BDK, hex("0123456789ABCDEFFEDCBA9876543210"), 16, hex("FFFF9876543210E00003"));

        DeviceInfo info = engine.getDeviceInfo();
        assertEquals("N5G0123456", info.getSn());
        // The KSN reads back as the injected initial one, as lowercase hex.
        assertEquals("ffff9876543210e00003", info.getKsn());
        assertEquals("XGD_V2.1.7", info.getFirmWareVer());
        assertEquals(Build.MODEL, info.getModel());
        assertEquals(Build.VERSION.RELEASE, info.getOsVer());
        // The kernel version is expected to be the third space-separated word of the host's
        // /proc/version.
        assertEquals(new String(Files.readAllBytes(Paths.get("/proc/version"))).split(" ")[2], info.getKernelVer());
        assertTrue(info.isSupportGM());

        engine.getBeeper().beep(150);
        assertEquals(150, Ddi.getLastBeepMillis());

        engine.setSystemClock(app, "20240315093000");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the newest broadcast is the clock one, since earlier calls may have sent others.
        Intent clock = sent.get(sent.size() - 1);
        assertEquals("com.android.action.SYSTEMTIME", clock.getAction());
        // The expected extra has a month field one lower than the string passed in, with every
        // other field unchanged.
        assertEquals("20240215093000", clock.getStringExtra("systemtime"));
    }

    @Test
    public void hsmGivesTheUniqueCodeAndItsCipher() throws Exception {
        Ddi.setHardwareSerial("XGD0011A0123456789ABCDEF");
        // The hardware serial is split by position into a 6-character manufacturer id, a
        // 2-character terminal type and the remaining 16 characters as the unique code.
        TerminalUniqueCode code = engine.getHSMDevice().getTerminalUniqueCode("1122334455667788");
        assertEquals("XGD001", code.getManufacturerId());
        assertEquals("1A", code.getTerminalType());
        assertEquals("0123456789ABCDEF", code.getUniqueCode());
        // The cipher is DES, via the test helper, over the ASCII bytes of the first eight
        // characters of the given code and the unique code's last eight, given as lowercase hex.
        assertEquals(hex(des("11223344".getBytes(), "89ABCDEF".getBytes(), true)).toLowerCase(), code.getEncryptedUniqueCode());
    }

    @Test
    public void appInstallAndUninstallReportTheInstallersOutcome() throws Exception {
        ShadowPackageInstaller installer = shadowOf(app.getPackageManager().getPackageInstaller());
        File apk = File.createTempFile("app", ".apk");
        apk.deleteOnExit();
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4});

        // the shadow installer takes every committed session
        Result install = new Result();
        // A return of 0 only means the install started; its outcome comes later through the
        // listener.
        assertEquals(0, engine.installApp(app, apk.getPath(), install));
        assertEquals(0, install.await());

        Result uninstall = new Result();
        assertEquals(0, engine.uninstallApp(app, "com.example.old", uninstall));
        // The status receiver is polled for because it may appear only after the main looper has
        // run.
        waitFor(() -> installer.getLastUninstalledStatusReceiver("com.example.old") != null);
        installer.getLastUninstalledStatusReceiver("com.example.old").sendIntent(app, 0,
                new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE), null, null);
        // A STATUS_FAILURE from the installer reaches the listener as -1.
        assertEquals(-1, uninstall.await());
        // An empty package name is turned down at once with -2.
        assertEquals(-2, engine.uninstallApp(app, "", uninstall));
    }

    private static class Result implements OnAppOperatListener {
        /**
         * volatile so a code set on another thread is seen by await's polling.
         */
        volatile Integer code;

        int await() throws Exception {
            waitFor(() -> code != null);
            return code;
        }

        @Override
        public void onOperatResult(int retCode) {
            code = retCode;
        }
    }
}
