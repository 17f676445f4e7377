/*
 * Sends coins from the signed-in account, DriverBasicInfo.accountId, to another account id entered
 * by the user. The balance comes in as the "ACCOUNT_BALANCE" intent extra, and the send button is
 * enabled only while the amount field holds text. A press runs local checks in doTransferOfCoins,
 * then validateTransfer looks up "accounts/<id>" in Firestore. If that document exists,
 * onTransferCoins calls the "transferCoins" HTTPS callable function through transferCoins. The
 * button stays disabled and the progress bar visible throughout this async chain. Success shows an
 * alert whose OK button opens UserWalletActivity, and failures show a snackbar or toast and
 * re-enable the button.
 */
package com.galsalin.zpro.wallet;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.galsalin.zpro.R;
import com.galsalin.zpro.ZoomProConstants;
import com.galsalin.zpro.model.DriverBasicInfo;
import com.galsalin.zpro.ui.dialog.ErrorDialogHandler;

import java.util.HashMap;
import java.util.Map;

public class TransferCoinActivity extends AppCompatActivity  {

    private static final String TAG = "TransferCoinActivity";

    private FirebaseFirestore db;

    private ProgressBar trProgressBar;

    private TextView fromAccountTV;
    private AppCompatEditText toAccuntACET;
    private AppCompatEditText transferCoinsACET;
    private Button transferCoinsButton;


    /**
     * dBalance defaults to 0 when the extra is absent, so any amount above 0 then fails the
     * balance check. dTransferCoins is a field because the Firestore callback reads it after
     * doTransferOfCoins returns.
     */
    private double dBalance;
    private double dTransferCoins;

    private FirebaseFunctions mFunctions;

    private ErrorDialogHandler mErrorDialogHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_coin);

        initToolbar();

        fromAccountTV = findViewById(R.id.fromAccount);
        toAccuntACET  = findViewById(R.id.toAccount);
        transferCoinsACET = findViewById(R.id.transfer_coins);
        transferCoinsButton = findViewById(R.id.transferCoinsBtn);
        trProgressBar = findViewById(R.id.transferProgressBar);

        // The button starts disabled and is enabled only by the text watcher.
        transferCoinsButton.setEnabled(false);

        fromAccountTV.setText(DriverBasicInfo.accountId);
        Intent intent = getIntent();
        dBalance = intent.getDoubleExtra("ACCOUNT_BALANCE", 0);

        transferCoinsACET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When the entered text is not empty we enable the button

                if (cs.length() > 0) {
                    transferCoinsButton.setEnabled(true);
                } else {
                    transferCoinsButton.setEnabled(false);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        mErrorDialogHandler = new ErrorDialogHandler(getSupportFragmentManager());

        db = FirebaseFirestore.getInstance();
        // The current settings are copied so that only the snapshot-timestamp option changes.
        // Firestore accepts new settings only before the instance is first used, so this must run
        // before any query.
        FirebaseFirestoreSettings.Builder builder = new FirebaseFirestoreSettings.Builder(db.getFirestoreSettings());
        builder.setTimestampsInSnapshotsEnabled(true);
        FirebaseFirestoreSettings settings = builder.build();
        db.setFirestoreSettings(settings);

        mFunctions = FirebaseFunctions.getInstance();
    }

    /**
     * The amount is parsed before any check runs; text that is no number (e.g. "." or "-") counts
     * as 0. The checks then run in this order: empty target, target equal to own account, below
     * minimum, above balance.
     */
    public void doTransferOfCoins(View v){
        String toAccountId = toAccuntACET.getText().toString();
        String sCoins = transferCoinsACET.getText().toString();
        try {
            // Double.valueOf also accepts exponent forms, so "1e3" is taken as 1000.0.
            dTransferCoins = Double.valueOf(sCoins);
        } catch (NumberFormatException e) {
            dTransferCoins = 0;
        }
        if(toAccountId != null && toAccountId.isEmpty()){
            Toast.makeText(this, "Enter To Account Id", Toast.LENGTH_SHORT).show();
            return;
        }

        if(toAccountId != null && toAccountId.equals(DriverBasicInfo.accountId)){
            Toast.makeText(this, "Enter a different To Account Id", Toast.LENGTH_SHORT).show();
            return;
        }

        if(sCoins != null && dTransferCoins < ZoomProConstants.MIN_TRANSFER_COINS){
            Toast.makeText(this, "Minimum Transfer Coins: " + ZoomProConstants.MIN_TRANSFER_COINS, Toast.LENGTH_SHORT).show();
            return;
        }

        // With a balance of 10, an entry of "12.5" that clears the minimum is rejected here,
        // because 12.5 > 10.
        if(dTransferCoins > dBalance){
            Toast.makeText(this, "Balance Not Sufficient for Transfer", Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabling the button before the async lookup keeps a second press from starting a
        // parallel transfer. The invalid-account, lookup-failure and function-failure paths turn
        // it back on.
        transferCoinsButton.setEnabled(false);
        trProgressBar.setVisibility(View.VISIBLE);
        validateTransfer(toAccountId);
    }

    private void validateTransfer(String toAccountID) {
        try {
            Log.i(TAG, "Info: To Account Id: " + toAccountID);
            // An id that Firestore rejects as a document path throws here and is handled by the
            // catch block, which resets the button and the progress bar.
            final DocumentReference tARef = db.collection("accounts")
                    .document(toAccountID);
            if(tARef == null){
                showSnackbar("Error: Invalid ToAccount entered");
                transferCoinsButton.setEnabled(true);
                trProgressBar.setVisibility(View.GONE);
                return;
            }

            // Task listeners added without an executor run on the main thread, so the views can be
            // touched directly in this callback.
            tARef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        if (document.exists()) {
                            // Only an existing target document continues to the server call, which
                            // uses the amount held in dTransferCoins at that moment.
                            onTransferCoins(DriverBasicInfo.accountId, toAccountID, dTransferCoins);
                        } else {
                            Log.d(TAG, "Debug: No such document for ToAccount");
                            Toast.makeText(getApplicationContext(),"ToAccount is not valid",Toast.LENGTH_SHORT).show();
                            transferCoinsButton.setEnabled(true);
                            trProgressBar.setVisibility(View.GONE);
                        }
                    } else {
                        Log.d(TAG, "Debug: Transfer Not complete, Unable to get ToAccount  ", task.getException());
                        showSnackbar("Error: App could not complete transfer coins.");
                        transferCoinsButton.setEnabled(true);
                        trProgressBar.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error: Account validation failed " + e);
            showSnackbar("Error: App could not complete transfer coins.");
            transferCoinsButton.setEnabled(true);
            trProgressBar.setVisibility(View.GONE);
        }
    }

    private void onTransferCoins(String fromAcc, String toAcc, Double coins) {
        transferCoins(fromAcc, toAcc, coins)
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // The progress bar is hidden on both outcomes; the button is re-enabled in
                        // the continuation on success and in the failure branch below.
                        trProgressBar.setVisibility(View.GONE);
                        if (!task.isSuccessful()) {
                            Exception e = task.getException();
                            Log.w(TAG, "Error: sentPayment:onFailure " + e);
                            showSnackbar("An error occurred during Transfer Coins");
                            transferCoinsButton.setEnabled(true);
                            trProgressBar.setVisibility(View.GONE);
                        } else {
                            String result = task.getResult();
                            Log.d(TAG, "Info: Transfer of Coins: " + result);
                            // The result string becomes part of the alert title, and pressing OK
                            // opens the wallet screen.
                            showAlert("Alert: Transfer  " + result, "Allow a few minutes to update Account");

                        }
                    }
                });
    }



    /**
     * The function receives fromAccount, toAccount and coins, and its returned data is cast to a
     * String map. If the call fails, task.getResult() throws inside the continuation, which makes
     * the returned task fail; onTransferCoins then takes its failure branch. Null data gives the
     * status "-Complete", so the title reads "Alert: Transfer  -Complete". Data without a "status"
     * key gives null, so the title reads "Alert: Transfer  null".
     */
    private Task<String> transferCoins(String fromAcc, String toAcc,
                                             Double coins){
        Map<String, Object> txParams = new HashMap<>();
        txParams.put("fromAccount", fromAcc);
        txParams.put("toAccount", toAcc);
        txParams.put("coins", coins);

        // Call the function and extract the status from the result
        return mFunctions.getHttpsCallable("transferCoins")
                .call(txParams)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        Map<String, String> result = (Map<String, String>)
                                task.getResult().getData();
                        Log.d(TAG, "Info: Transfer Result " + result);
                        String status = "-Complete";
                        if(result != null){
                            status = result.get("status");
                        }
                        // This continuation has no executor, so it runs on the main thread and can
                        // reset the views; this is where the button comes back on after a
                        // successful call.
                        transferCoinsButton.setEnabled(true);
                        trProgressBar.setVisibility(View.GONE);
                        return status;
                    }
                });
    }

    /**
     * Leaving through this method runs the same path as the back key.
     */
    public void backToUserWallet() {
        onBackPressed();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onNavigateUp();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigateUp() {
        Log.d(TAG, "Info: Navigation Up Called");
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The superclass back handling runs before the log entry and the explicit finish.
        super.onBackPressed();
        Log.d(TAG, "Info: Back Pressed Called");
        finish();
    }

    /**
     * True starts a new UserWalletActivity without finishing this one, and false only finishes
     * this screen. The only caller in this class, the alert's OK button, passes true.
     */
    private void backToWalletWithAccountUpdate(boolean isRefreshWallet){
        if(isRefreshWallet) {
            Intent intent = new Intent(this, UserWalletActivity.class);
            startActivity(intent);
        }else{
            finish();
        }
    }

    /**
     * The OK button opens the wallet screen before dismissing the dialog, so the alert serves as
     * the final step of a successful transfer.
     */
    public void showAlert(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set the alert dialog title
        builder.setTitle(title);

        // Display a message on alert dialog
        builder.setMessage(msg);

        // Set a positive button and its click listener on alert dialog
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                backToWalletWithAccountUpdate(true);
                dialog.dismiss();
            }
        }).show();
    }

    private void showSnackbar(String msg){
        // Snackbars attach to the activity's root content view, so they need no view of their own
        // in the layout.
        Snackbar.make(findViewById(android.R.id.content), msg,
                Snackbar.LENGTH_SHORT).show();
    }
}
