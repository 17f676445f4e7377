/*
 * Robolectric tests for the coin transfer screen, using UserWalletActivityTest's helpers to create
 * accounts, credit coins through callable functions, and open the wallet. Each test reaches the
 * transfer screen through the wallet's transfer button, so the screen starts with the intent the
 * wallet built. Refusals are checked by their toast text, and results by the Firestore balances
 * and the number of documents in each account's transactions collection.
 */
package com.galsalin.zpro.wallet;

import static com.galsalin.zpro.wallet.UserWalletActivityTest.call;
import static com.galsalin.zpro.wallet.UserWalletActivityTest.createAccount;
import static com.galsalin.zpro.wallet.UserWalletActivityTest.openWallet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.galsalin.zpro.R;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TransferCoinActivityTest {

    /** Opens the transfer screen from the wallet of an account credited with 10 coins. */
    private TransferCoinActivity openTransfer(String email, String account) {
        // Crediting 10 coins before the wallet opens gives the wallet a nonzero balance. A
        // zero-balance wallet starts no screen when the button is clicked.
        call("creditCoins", "accountId", account, "coins", 10);
        UserWalletActivity wallet = openWallet(email);
        wallet.findViewById(R.id.zuum_transfer_btn).performClick();
        // The transfer screen is built with the exact intent the wallet started, so it receives
        // whatever the wallet put in, such as the balance.
        return Robolectric.buildActivity(TransferCoinActivity.class, shadowOf(wallet).getNextStartedActivity())
                .setup().get();
    }

    /**
     * The looper is idled after the click so any lookup or write and its callbacks finish before
     * the test checks results.
     */
    private void transfer(TransferCoinActivity a, String to, String coins) {
        ((EditText) a.findViewById(R.id.toAccount)).setText(to);
        ((EditText) a.findViewById(R.id.transfer_coins)).setText(coins);
        a.findViewById(R.id.transferCoinsBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DocumentReference account(String id) {
        return FirebaseFirestore.getInstance().collection("accounts").document(id);
    }

    private static Object balance(String id) {
        // getResult() reads the Task synchronously. It throws if the Task has not completed.
        return account(id).get().getResult().getData().get("balance");
    }

    private static int transactions(String id) {
        return account(id).collection("transactions").get().getResult().getDocuments().size();
    }

    @Test
    public void checksAndUnknownTargetRefuseAndMoveNothing() {
        String from = createAccount("transfer1401@example.com");
        String to = createAccount("transfer1402@example.com");
        TransferCoinActivity a = openTransfer("transfer1401@example.com", from);
        assertEquals(from, ((TextView) a.findViewById(R.id.fromAccount)).getText().toString());

        // The refusals come in order: an empty target, the sender's own account, 0.5 (below the
        // 1.0 minimum), ".", which is also reported as below the minimum, 10.5 (above the balance
        // of 10), and an account id that does not exist.
        transfer(a, "", "5");
        assertEquals("Enter To Account Id", ShadowToast.getTextOfLatestToast());
        transfer(a, from, "5");
        assertEquals("Enter a different To Account Id", ShadowToast.getTextOfLatestToast());
        transfer(a, to, "0.5");
        assertEquals("Minimum Transfer Coins: 1.0", ShadowToast.getTextOfLatestToast());
        transfer(a, to, ".");
        assertEquals("Minimum Transfer Coins: 1.0", ShadowToast.getTextOfLatestToast());
        transfer(a, to, "10.5");
        assertEquals("Balance Not Sufficient for Transfer", ShadowToast.getTextOfLatestToast());
        transfer(a, "noaccount1403", "5");
        assertEquals("ToAccount is not valid", ShadowToast.getTextOfLatestToast());

        // The balances are compared as Long values. Nothing moved, and the target has no
        // transactions.
        assertEquals(10L, balance(from));
        assertEquals(0L, balance(to));
        assertEquals(0, transactions(to));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void validTransferMovesCoinsAlertsAndReturnsToWallet() {
        String from = createAccount("transfer1404@example.com");
        String to = createAccount("transfer1405@example.com");
        TransferCoinActivity a = openTransfer("transfer1404@example.com", from);

        // Moving 4 of 10 coins leaves 6 with the sender and 4 with the receiver. The sender has
        // two transaction documents, the credit and the transfer, and the receiver has one.
        transfer(a, to, "4");
        assertEquals(6L, balance(from));
        assertEquals(4L, balance(to));
        assertEquals(2, transactions(from));
        assertEquals(1, transactions(to));

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // The expected title contains two spaces, as the screen builds it.
        assertEquals("Alert: Transfer  Success",
                ((TextView) alert.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // Confirming the alert starts the wallet screen.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UserWalletActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
