/*
 * Robolectric tests for the wallet screen, plus static helpers that TransferCoinActivityTest also
 * uses. call() invokes a callable function with a map built from key-value arguments and returns
 * its data. openWallet() resets the static DriverBasicInfo wallet state before building the
 * screen. Tests cover an existing account with its balance and newest transactions, creation of a
 * missing account, and the account lookup poll, whose Timer and attempt count live in static
 * fields.
 */
package com.galsalin.zpro.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galsalin.zpro.R;
import com.galsalin.zpro.model.DriverBasicInfo;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class UserWalletActivityTest {

    @SuppressWarnings("unchecked")
    static Map<String, Object> call(String function, Object... keyValues) {
        Map<String, Object> data = new HashMap<>();
        // The arguments alternate key and value, for example ("accountId", id, "coins", 10). An
        // odd count throws on the missing value. getResult() assumes the call has already
        // completed.
        for (int i = 0; i < keyValues.length; i += 2) data.put((String) keyValues[i], keyValues[i + 1]);
        return (Map<String, Object>) FirebaseFunctions.getInstance().getHttpsCallable(function).call(data).getResult().getData();
    }

    static String createAccount(String email) {
        // Creates an account for the email and returns the id found under "account" in the
        // function's answer.
        return (String) call("createUserAccount", "name", "Dan Driver", "email", email).get("account");
    }

    static UserWalletActivity openWallet(String email) {
        // accountId is set to null so the screen must look the account up. timer is set to null
        // and acAttemptCount to 0 so any lookup poll starts from its first attempt.
        DriverBasicInfo.emailId = email;
        DriverBasicInfo.driverName = "Dan Driver";
        DriverBasicInfo.accountId = null;
        DriverBasicInfo.timer = null;
        DriverBasicInfo.acAttemptCount = 0;
        UserWalletActivity wallet = Robolectric.buildActivity(UserWalletActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return wallet;
    }

    private static String text(UserWalletActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String row(RecyclerView rv, int position) {
        // A fresh holder of view type 0 is created and bound, so any position can be read, not
        // only rows that are on screen.
        RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.coins)).getText().toString();
    }

    @Test
    public void existingAccountShowsBalanceNewestTransactionsAndOpensTransfer() throws Exception {
        String email = "wallet1301@example.com";
        String account = createAccount(email);
        // Credits run from 1 to 25 coins, 325 in all. The 2 ms sleep keeps successive credits
        // apart in time.
        for (int coins = 1; coins <= 25; coins++) {
            call("creditCoins", "accountId", account, "coins", coins);
            Thread.sleep(2);
        }
        UserWalletActivity wallet = openWallet(email);

        assertEquals(account, text(wallet, R.id.zuum_account_id));
        assertEquals("325 Coins", text(wallet, R.id.zuum_account_balance));
        RecyclerView rv = wallet.findViewById(R.id.rvTransactions);
        // The list shows 24 rows, not 25, newest first: row 0 is the 25-coin credit and row 23 is
        // the 2-coin one, so the 1-coin credit is left out.
        assertEquals(24, rv.getAdapter().getItemCount());
        assertEquals("25.0 Coins for $0, Credit", row(rv, 0));
        assertEquals("2.0 Coins for $0, Credit", row(rv, 23));

        wallet.findViewById(R.id.zuum_transfer_btn).performClick();
        Intent next = shadowOf(wallet).getNextStartedActivity();
        assertEquals(TransferCoinActivity.class.getName(), next.getComponent().getClassName());
        // The wallet passes its balance to the transfer screen as the double extra
        // "ACCOUNT_BALANCE".
        assertEquals(325.0, next.getDoubleExtra("ACCOUNT_BALANCE", 0), 0);
    }

    @Test
    public void missingAccountIsCreated_zeroBalanceRefusesTransfer() {
        String email = "wallet1302@example.com";
        // No account exists for this email, so opening the wallet must create a users document
        // with the name and a new account id. The wallet then shows that id, sets accountId to it,
        // and stores it in preferences as "wallet_account".
        UserWalletActivity wallet = openWallet(email);

        List<DocumentSnapshot> users = FirebaseFirestore.getInstance().collection("users")
                .whereEqualTo("email", email).get().getResult().getDocuments();
        assertEquals(1, users.size());
        assertEquals("Dan Driver", users.get(0).getData().get("name"));
        String account = (String) users.get(0).getData().get("account");
        assertEquals(account, text(wallet, R.id.zuum_account_id));
        assertEquals(account, DriverBasicInfo.accountId);
        assertEquals("0 Coins", text(wallet, R.id.zuum_account_balance));
        assertEquals(account, wallet.getSharedPreferences("zoompro", Context.MODE_PRIVATE)
                .getString("wallet_account", null));

        // A second open, with accountId reset to null, finds the same account. With a zero
        // balance, the transfer button starts nothing.
        UserWalletActivity again = openWallet(email);
        assertEquals(account, text(again, R.id.zuum_account_id));
        assertEquals("0 Coins", text(again, R.id.zuum_account_balance));
        again.findViewById(R.id.zuum_transfer_btn).performClick();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void leavingKeepsServiceTimer_answerAfterPollEndedIsTaken() throws Exception {
        String email = "wallet1303@example.com";
        String account = createAccount(email);
        UserWalletActivity wallet = openWallet(email);
        // A running timed service keeps its timer in the same field; leaving the wallet must not stop it.
        Timer service = new Timer();
        DriverBasicInfo.timer = service;
        wallet.onPause();
        // Scheduling on a cancelled Timer throws IllegalStateException, so this line passing shows
        // that onPause left the service timer running. The next line cancels it so its thread
        // ends.
        service.schedule(new TimerTask() { public void run() { } }, 0);
        service.cancel();

        // A poll that onPause stopped at its 7th attempt resumes. With the main looper left alone,
        // the 8th lookup's answer comes after the 9th tick has ended the poll.
        Timer paused = new Timer();
        // A cancelled timer with the count at 7 sets up the state in which onResume must start a
        // fresh poll.
        paused.cancel();
        DriverBasicInfo.timer = paused;
        DriverBasicInfo.acAttemptCount = 7;
        wallet.onResume();
        // The test sleeps without idling the main looper, so the poll's ticks run while lookup
        // answers wait on the looper. The final idle delivers the late answer.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the poll has ended, the timer is cleared and the count reset, and the late answer
        // still sets the account shown.
        assertNull(DriverBasicInfo.timer);
        assertEquals(0, (int) DriverBasicInfo.acAttemptCount);
        assertEquals(account, text(wallet, R.id.zuum_account_id));
    }
}
