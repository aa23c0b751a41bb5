/*
 * Tests picking the card reader over Bluetooth and the sign-in PluginMainActivity runs through it.
 * ShadowPaxReader is registered as a shadow so that the paired device is backed by
 * standIn.paxTerminal, while standIn.store holds the gateway's terminal records. Each test sets a
 * flag on the store or the reader, starts the screen, and checks what was saved or which dialog
 * ended it. Flags changed for a test are reset in finally so later tests start from the default.
 */
package com.cybelor.welnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.allaria.mpos.ui.activity.ChooseBluActivity;
import com.allaria.mpos.ui.activity.PluginMainActivity;
import com.allaria.mpos.utils.AipSharedPreferences;
import com.allaria.mpos.utils.MyPreference;
import com.cybelor.standin.Store;
import com.landicorp.robert.comm.api.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Choosing the card reader, and signing in to the gateway through it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPaxReader.class)
public class ReaderTest extends AppTest {
    private Application app;
    private BluetoothDevice reader;

    /**
     * Runs before each test: it grants the Bluetooth connect and scan permissions so Bluetooth
     * calls are permitted, and pairs a device for standIn.paxTerminal whose handle the discovery
     * test broadcasts.
     */
    @Before
    public void pairReader() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        reader = ShadowPaxReader.pair(standIn.paxTerminal);
    }

    @Test
    public void choosingTheReaderSavesIt() throws Exception {
        ChooseBluActivity activity = Robolectric.buildActivity(ChooseBluActivity.class).setup().get();
        // The broadcasts go out only after discovery is under way, in the order a real scan
        // produces: one device found, then discovery finished.
        waitFor(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        ListView list = (ListView) activity.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 1);

        // Picking the only row must finish the screen with RESULT_OK and save the reader's address
        // as the device identifier in AipSharedPreferences.
        shadowOf(list).performItemClick(0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(ShadowPaxReader.ADDRESS, AipSharedPreferences.getInstance(app).getDeviceInfo().getIdentifier());
    }

    @Test
    public void signInStoresBatchAndLoadsKeys() throws Exception {
        // Clearing the loaded flag and the reader's public keys makes key loading observable:
        // after sign-in the reader must hold working keys, two AIDs and two public keys.
        standIn.store.terminal(standIn.paxTerminal.serialNumber).icKeysLoaded = false; // the gateway has keys for it to load
        standIn.paxTerminal.publicKeys.clear();
        PluginMainActivity activity = startPlugin();
        // Sign-in counts as done once the activity starts MainHomeFace. The terminal number, batch
        // number and serial it signed in with must then be in MyPreference.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals("com.allaria.mpos.ui.activity.MainHomeFace",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Store.Terminal terminal = standIn.store.terminals.get(standIn.paxTerminal.serialNumber);
        assertEquals(terminal.terminalNo, MyPreference.get("TRM_NO"));
        assertEquals(terminal.batchNo, MyPreference.get("Batch_No"));
        assertEquals(standIn.paxTerminal.serialNumber, MyPreference.get("SIGNIIN_SN"));
        assertTrue(standIn.paxTerminal.hasWorkingKeys());
        assertEquals(2, standIn.paxTerminal.aids.size());
        assertEquals(2, standIn.paxTerminal.publicKeys.size());
    }

    @Test
    public void gatewayRefusalIsShown() throws Exception {
        Store.Terminal terminal = standIn.store.terminal(standIn.paxTerminal.serialNumber);
        // A refusal code set on the terminal is returned to sign-in, and the dialog's message
        // joins the refusal text and code.
        terminal.refuseCode = "97";
        terminal.refuseText = "终端未登记";
        try {
            PluginMainActivity activity = startPlugin();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("39域失败,终端未登记,97,签到失败", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // Confirming the dialog must finish the activity; finally clears the code so later
            // tests sign in normally.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(activity::isFinishing);
        } finally {
            terminal.refuseCode = null;
        }
    }

    @Test
    public void readerSwitchedOffEndsTheScreen() throws Exception {
        // With the reader switched off, device info cannot be read, so the reconnect dialog must
        // appear and confirming it must end the screen.
        standIn.paxTerminal.switchedOff = true;
        try {
            PluginMainActivity activity = startPlugin();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("无法获取设备信息，请重新连接设备(T:53250)",
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(activity::isFinishing);
        } finally {
            standIn.paxTerminal.switchedOff = false;
        }
    }

    /**
     * Saves the reader's address and name as the chosen device before creating the activity, so it
     * starts as if ChooseBluActivity had already run; setup drives it through create, start and
     * resume.
     */
    private PluginMainActivity startPlugin() {
        DeviceInfo info = new DeviceInfo();
        info.setIdentifier(ShadowPaxReader.ADDRESS);
        info.setName(ShadowPaxReader.NAME);
        AipSharedPreferences.getInstance(app).setDeviceInfo(info);
        ActivityController<PluginMainActivity> controller = Robolectric.buildActivity(PluginMainActivity.class).setup();
        return controller.get();
    }
}
