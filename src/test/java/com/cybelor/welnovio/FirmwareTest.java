/*
 * Drives the firmware update screen end to end against standIn. The before-step logs in, grants
 * the Bluetooth permissions, pairs the shadowed reader with standIn's terminal, stores that
 * reader's DeviceInfo and opens the plugin screen with the FIRMWARE_UPDATE key, which must start
 * FirmwareUpdate. Each test therefore begins with the update offer already on screen, and then
 * accepts it, declines it, or opens a second screen that has no reader info. The after-step puts
 * the terminal back to V1.0.0, the version the decline test expects to remain.
 */
package com.cybelor.welnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.allaria.mpos.ui.activity.PluginMainActivity;
import com.allaria.mpos.utils.AipSharedPreferences;
import com.allaria.mpos.ware.update.FirmwareUpdate;
import com.landicorp.robert.comm.api.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The reader's firmware update, from the version check to the image loaded into the reader. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPaxReader.class)
public class FirmwareTest extends AppTest {
    private FirmwareUpdate update;

    @Before
    public void connectReader() throws Exception {
        TradesTest.login("M0015");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        ShadowPaxReader.pair(standIn.paxTerminal);
        DeviceInfo info = new DeviceInfo();
        info.setIdentifier(ShadowPaxReader.ADDRESS);
        info.setName(ShadowPaxReader.NAME);
        // The identifier and name are ShadowPaxReader's own constants, which makes this the same
        // reader that was paired just above.
        AipSharedPreferences.getInstance(app).setDeviceInfo(info);
        PluginMainActivity plugin = Robolectric.buildActivity(PluginMainActivity.class,
                new Intent().putExtra("KEY", "FIRMWARE_UPDATE")).setup().get();
        // Peeking leaves the intent queued while waiting, and the get on the next line then
        // consumes it.
        waitFor(() -> shadowOf(plugin).peekNextStartedActivity() != null);
        Intent next = shadowOf(plugin).getNextStartedActivity();
        assertEquals(FirmwareUpdate.class.getName(), next.getComponent().getClassName());
        update = Robolectric.buildActivity(FirmwareUpdate.class, next).setup().get();
        // Setup ends only once a dialog exists, so every test finds the offer already shown.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @After
    public void oldFirmware() {
        // standIn is static and shared by all tests, so without this reset an accepted update
        // would leave a newer version for the tests that follow.
        standIn.paxTerminal.userSoftVer = "V1.0.0";
    }

    @Test
    public void newerFirmwareIsLoadedIntoTheReader() throws Exception {
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，是否更新？", message(offer));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The wait is for the offer to be replaced by any newer dialog. Only after that is its
        // text checked, along with the version the terminal now reports.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
        assertEquals("MPOS程序升级成功", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(standIn.store.firmware.version, standIn.paxTerminal.userSoftVer);
    }

    @Test
    public void updateDeclinedLeavesTheReader() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(update::isFinishing);
        assertEquals("V1.0.0", standIn.paxTerminal.userSoftVer);
    }

    @Test
    public void withoutTheReadersInfoTheScreenClosesUnasked() throws Exception {
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // Clearing the static mPosDeviceInfo makes the second FirmwareUpdate finish during its own
        // setup.
        FirmwareUpdate.mPosDeviceInfo = null;
        FirmwareUpdate closed = Robolectric.buildActivity(FirmwareUpdate.class).setup().get();
        assertTrue(closed.isFinishing());
        Thread.sleep(500); // a version check would answer by now
        // A condition that is already true idles the main looper exactly once, which delivers
        // anything that arrived during the sleep; the first offer must still be the latest dialog.
        waitFor(() -> true);
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
