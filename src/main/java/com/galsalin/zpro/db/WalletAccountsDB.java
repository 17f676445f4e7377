/*
 * Credits a fixed number of coins to an account through a Firebase callable function named
 * creditCoins. onCreditCoins skips a null id, and creditCoins sends the account id with the amount
 * USER_COINS_CREDIT. The resulting task resolves to the status string returned by the function,
 * which is only logged.
 */
package com.galsalin.zpro.db;

import android.util.Log;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.galsalin.zpro.ZoomProConstants;

import java.util.HashMap;
import java.util.Map;

public class WalletAccountsDB {
    private static final String TAG = WalletAccountsDB.class.getSimpleName();
    private static FirebaseFunctions mFunctions = FirebaseFunctions.getInstance();

    /**
     * Gives the caller no result; success and failure both end in a log line.
     */
    public static void onCreditCoins(String accountId) {

        if (accountId == null) {
            return;
        }
        creditCoins(accountId)
            .addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        Exception e = task.getException();
                        Log.w(TAG, "Error: sentPayment:onFailure " + e);

                    } else {
                        String result = task.getResult();
                        Log.d(TAG, "Info: Credit Coins: " + result);
                    }
                }
            });
    }

    private static Task<String> creditCoins(String accountId) {

        Map<String, Object> data = new HashMap<>();
        data.put("accountId", accountId);
        // The amount always comes from the constant and never from the caller, so every call asks
        // for the same credit.
        data.put("coins", ZoomProConstants.USER_COINS_CREDIT);

        return mFunctions
            .getHttpsCallable("creditCoins")
            .call(data)
            .continueWith(new Continuation<HttpsCallableResult, String>() {
                @Override
                public String then(Task<HttpsCallableResult> task) throws Exception {
                    // This continuation runs on either success or failure, but if the task
                    // has failed then getResult() will throw an Exception which will be
                    // propagated down.
                    Map<String, Object> result = (Map<String, Object>) task.getResult().getData();

                    Log.d(TAG, "Info: Credit Coins Transfer Result " + result);

                    String resultStr;
                    // With no result map the fallback is "- Complete", which has a space, unlike
                    // the trip report's "-Complete". Otherwise the status value is returned, cast
                    // to String.
                    if (result != null) {
                        resultStr = (String) result.get("status");
                    } else {
                        resultStr = "- Complete";
                    }
                    Log.d(TAG, "Info: ZUUM Coins Credit Result " + resultStr);
                    return resultStr;
                }
            });
    }

}
