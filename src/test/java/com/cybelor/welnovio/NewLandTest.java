/*
 * Drives card-reader sign-in and sales under Robolectric against standIn.store. The @Before step
 * logs in merchant M0014 and enables a shadow Bluetooth adapter. It opens NewLandPlugin and
 * answers its chooser with a discovered device named C-ME15, then keeps the single screen the
 * plugin starts after signing in. Tests then check what sign-in loaded (terminal number, serial,
 * AIDs and CA keys in the EmvModule), or run sales through swipe, which opens NewLandProcessing
 * for 12.50 and keys a PIN into its dialog. The card, trades and the POSStyle.manager device are
 * shared, so balances and trade counts are read before a sale and compared after it.
 */
package com.cybelor.welnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.data.constant.POSStyle;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.ui.activity.ChooseBluActivity;
import com.allaria.mpos.ui.activity.NewLandPlugin;
import com.allaria.mpos.ui.activity.NewLandProcessing;
import com.allaria.mpos.ui.activity.SignatureResultActivity;
import com.allaria.mpos.utils.MyPreference;
import com.cybelor.standin.Store;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.emv.EmvModule;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The NewLand reader is chosen, signs in to the gateway, and sales are made on it. */
@RunWith(RobolectricTestRunner.class)
public class NewLandTest extends AppTest {
    /**
     * The intent the plugin started after the first sign-in; later sign-ins are compared against
     * its component.
     */
    private Intent next;
    /**
     * Kept so tests can cycle or destroy the first plugin before opening another, leaving one live
     * plugin.
     */
    private ActivityController<NewLandPlugin> plugin;

    @Before
    public void signIn() throws Exception {
        // AuthInfo must carry merchant M0014 before the plugin opens, since the sign-in runs from
        // its setup.
        TradesTest.login("M0014");
        AuthInfo.getCurrentAuthInfo().setFlashPayIs(false); // as the home screen leaves it: a sale, not a quick pay
        Application app = RuntimeEnvironment.getApplication();
        // On recent API levels the chooser's scan and connect need these runtime permissions.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // With no reader saved yet, setup makes the plugin start the chooser, whose intent is read
        // just below.
        plugin = Robolectric.buildActivity(NewLandPlugin.class,
                new Intent().putExtra("KEY", "GATHER")).setup(); // as MainHomeFace.startItem(32) starts it

        // no reader chosen yet: the chooser's search finds a nameless device and the reader
        Intent choose = shadowOf(plugin.get()).getNextStartedActivity();
        ChooseBluActivity chooser = Robolectric.buildActivity(ChooseBluActivity.class, choose).setup().get();
        // This first device has no name; the wait for exactly one row below shows that the chooser
        // leaves it out.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE,
                adapter.getRemoteDevice("00:11:22:33:44:66")));
        BluetoothDevice reader = adapter.getRemoteDevice("00:11:22:33:44:77");
        shadowOf(reader).setName("C-ME15");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
        ListView list = (ListView) chooser.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Picking the row sets the chooser's result code, which is handed back to the plugin
        // below.
        shadowOf(list).performItemClick(0);

        // The plugin is paused and stopped while the chooser is on top, so the result is delivered
        // in the lifecycle order the platform uses before restart and resume.
        plugin.pause().stop();
        shadowOf(plugin.get()).receiveResult(choose, shadowOf(chooser).getResultCode(), null);
        plugin.restart().resume();
        // Sign-in answers asynchronously; the poll lasts until the plugin has started its next
        // screen.
        waitFor(() -> shadowOf(plugin.get()).peekNextStartedActivity() != null);
        next = shadowOf(plugin.get()).getNextStartedActivity();
        // The pause gives a duplicate sign-in time to start a second screen, so the assertNull
        // below can catch it.
        Thread.sleep(500); // a second sign-in would answer by now
        waitFor(() -> true);
        assertNull(shadowOf(plugin.get()).getNextStartedActivity()); // one sign-in, one keypad
    }

    @Test
    public void signInLoadsKeysAndIcParameters() {
        // After sign-in the plugin opens GatheringActivity, the amount keypad.
        assertEquals("com.allaria.mpos.ui.activity.GatheringActivity", next.getComponent().getClassName());
        // The device serial keys standIn.store.terminals; sign-in must save that terminal's number
        // under TRM_NO and the serial under SIGNIIN_SN.
        String sn = POSStyle.manager.getDevice().getDeviceInfo().getSN();
        Store.Terminal terminal = standIn.store.terminals.get(sn);
        assertEquals(terminal.terminalNo, MyPreference.get("TRM_NO"));
        assertEquals(sn, MyPreference.get("SIGNIIN_SN"));
        EmvModule emv = (EmvModule) POSStyle.manager.getDevice().getStandardModule(ModuleType.COMMON_EMV);
        // The store serves two AIDs and two CA public keys, and sign-in loads all of them into the
        // EMV module.
        assertEquals(2, emv.aids.size());
        assertEquals(2, emv.caPublicKeys.size());
    }

    @Test
    public void aSignInWithOnlyTheIcParametersDueLoadsThem() throws Exception {
        EmvModule emv = (EmvModule) POSStyle.manager.getDevice().getStandardModule(ModuleType.COMMON_EMV);
        // Blanking SIGNIIN_SN forces a new sign-in, and the emptied AID list shows whether the
        // parameters are loaded again.
        emv.aids.clear();
        MyPreference.set("SIGNIIN_SN", ""); // signs in again; the keys are loaded, so only the parameters are due
        // The first plugin is destroyed so that only the new one reacts to the sign-in answer.
        plugin.pause().stop().restart().resume().destroy();
        ActivityController<NewLandPlugin> again = Robolectric.buildActivity(NewLandPlugin.class,
                new Intent().putExtra("KEY", "GATHER")).setup();
        waitFor(() -> shadowOf(again.get()).peekNextStartedActivity() != null);
        assertEquals(2, emv.aids.size());
    }

    @Test
    public void saleWithTheKeyedPinIsRecorded() throws Exception {
        // Read before the sale so the debit can be checked: a 12.50 sale takes 1250 off the
        // balance.
        long balance = standIn.store.card.balance;
        NewLandProcessing sale = swipe(standIn.store.card.pin);
        waitFor(() -> shadowOf(sale).peekNextStartedActivity() != null);

        Intent result = shadowOf(sale).getNextStartedActivity();
        assertEquals("com.allaria.mpos.ui.activity.SignatureResultActivity", result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("KEY", false));
        // The last entry in trades is the one this sale recorded.
        Map<String, String> trade = standIn.store.trades.get(standIn.store.trades.size() - 1);
        // The amount goes as twelve zero-padded digits of minor units: 12.50 becomes 1250, then
        // 000000001250.
        assertEquals("000000001250", trade.get("TTXN_AMT"));
        assertEquals(standIn.store.card.pan, trade.get("PAN"));
        assertEquals(balance - 1250, standIn.store.card.balance);
        SignatureResultActivity shown = Robolectric.buildActivity(SignatureResultActivity.class, result).setup().get();
        // The card number is shown masked: the first six and last four digits stay, with nine
        // stars between them, 19 characters in all.
        assertEquals("622202*********0128", ((TextView) shown.findViewById(R.id.processing_card_num)).getText().toString());

        // the next sale, with the reader saved, links as the screen opens and reaches the keypad
        plugin.pause().stop().restart().resume().destroy(); // back on the screen: it closes
        ActivityController<NewLandPlugin> again = Robolectric.buildActivity(NewLandPlugin.class,
                new Intent().putExtra("KEY", "GATHER")).setup();
        waitFor(() -> shadowOf(again.get()).peekNextStartedActivity() != null);
        // Since the reader is saved, no chooser comes first; the first screen started is the
        // keypad again.
        assertEquals(next.getComponent(), shadowOf(again.get()).getNextStartedActivity().getComponent());
        NewLandProcessing second = swipe(standIn.store.card.pin);
        waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
        // Two sales of 1250 each leave the balance 2500 lower.
        assertEquals(balance - 2500, standIn.store.card.balance);
    }

    @Test
    public void anInsertedChipCardIsSoldWithItsIcData() throws Exception {
        // The store's card now reports an inserted chip. The finally block puts back SWIPER so
        // that later tests swipe again.
        standIn.store.card.presented = OpenCardType.ICCARD;
        try {
            NewLandProcessing sale = swipe(standIn.store.card.pin);
            waitFor(() -> shadowOf(sale).peekNextStartedActivity() != null);
            assertTrue(shadowOf(sale).getNextStartedActivity().getBooleanExtra("KEY", false));
        } finally {
            standIn.store.card.presented = OpenCardType.SWIPER;
        }
        // The chip path sets IN_MOD_22 and fills IC_DAT_55, whose data must carry the 1250 amount.
        assertEquals("051", ApplicationEx.mPOSData.IN_MOD_22);
        assertTrue(ApplicationEx.mPOSData.IC_DAT_55.contains("9F0206000000001250"));
    }

    @Test
    public void wrongPinIsRefused() throws Exception {
        int trades = standIn.store.trades.size();
        // Any PIN other than the card's own is refused; six zeros is used here.
        NewLandProcessing sale = swipe("000000");
        waitFor(() -> shadowOf(sale).peekNextStartedActivity() != null);

        Intent result = shadowOf(sale).getNextStartedActivity();
        assertEquals("com.allaria.mpos.ui.activity.ResultActivity", result.getComponent().getClassName());
        // A refusal opens ResultActivity with 3 under KEY, puts the refusal text in F56 and
        // records no trade.
        assertEquals(3, result.getIntExtra("KEY", 0));
        assertEquals("密码错误", ApplicationEx.mPOSData.F56);
        assertEquals(trades, standIn.store.trades.size());
    }

    /** A 12.50 sale as GatheringActivity hands it on; the card is swiped and pin keyed in. */
    private NewLandProcessing swipe(String pin) throws Exception {
        // Both forms of the amount are set: the display string and the twelve-digit minor-unit
        // value.
        ApplicationEx.mPOSData.TTXN_AMT_4_SHOW = "12.50";
        ApplicationEx.mPOSData.TTXN_AMT_4 = "000000001250";
        NewLandProcessing sale = Robolectric.buildActivity(NewLandProcessing.class,
                new Intent().putExtra("POS_STYLE", "NEWLAND").putExtra("money", 12.5)).setup().get();
        assertEquals("12.50", ((TextView) sale.findViewById(R.id.processing_sum)).getText().toString());
        // The PIN dialog appears only after the reader reports the card, so the test waits for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(pin);
        // The positive button submits the keyed PIN and starts the sale.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return sale;
    }
}
