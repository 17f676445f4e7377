/**
 * Stand-in for the app's server side callable functions (Cloud Functions, not served here), run in-process
 * on the Firestore stand-in: users/<id> {email, name, account}, accounts/<id> {balance},
 * accounts/<id>/transactions/<id> {type, from, to, amount, last_update}, trip_reports/<id> {the report}.
 * Balances are stored as Long when whole, else Double.
 */
package com.google.firebase.functions;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

final class CloudFunctions {
    private CloudFunctions() {
    }

    static synchronized Map<String, Object> run(String name, Map<String, Object> data) throws Exception {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Map<String, Object> result = new HashMap<>();
        switch (name) {
            case "createUserAccount": {
                DocumentReference account = db.collection("accounts").document();
                Map<String, Object> acc = new HashMap<>();
                acc.put("balance", 0L);
                account.set(acc);
                Map<String, Object> user = new HashMap<>();
                user.put("email", data.get("email"));
                user.put("name", data.get("name"));
                user.put("account", account.getId());
                db.collection("users").document().set(user);
                result.put("account", account.getId());
                return result;
            }
            case "transferCoins": {
                String from = (String) data.get("fromAccount");
                String to = (String) data.get("toAccount");
                double coins = ((Number) data.get("coins")).doubleValue();
                Map<String, Object> fromAcc = account(db, from);
                Map<String, Object> toAcc = account(db, to);
                double balance = ((Number) fromAcc.get("balance")).doubleValue();
                if (from.equals(to) || coins <= 0 || coins > balance) {
                    throw new Exception("transferCoins refused: " + coins + " coins from " + from + " (balance " + balance + ") to " + to);
                }
                setBalance(db, from, fromAcc, balance - coins);
                setBalance(db, to, toAcc, ((Number) toAcc.get("balance")).doubleValue() + coins);
                addTransaction(db, from, "Transfer", from, to, coins);
                addTransaction(db, to, "Transfer", from, to, coins);
                result.put("status", "Success");
                return result;
            }
            case "creditCoins": {
                String id = (String) data.get("accountId");
                double coins = ((Number) data.get("coins")).doubleValue();
                Map<String, Object> acc = account(db, id);
                setBalance(db, id, acc, ((Number) acc.get("balance")).doubleValue() + coins);
                addTransaction(db, id, "Credit", "ZUUM", id, coins);
                result.put("status", "Success");
                return result;
            }
            case "tripReport":
                db.collection("trip_reports").document().set(data);
                result.put("status", "Success");
                return result;
            default:
                throw new Exception("Function not found: " + name);
        }
    }

    private static Map<String, Object> account(FirebaseFirestore db, String id) throws Exception {
        Map<String, Object> acc = id == null ? null : db.collection("accounts").document(id).get().getResult().getData();
        if (acc == null) {
            throw new Exception("Account not found: " + id);
        }
        return acc;
    }

    private static void setBalance(FirebaseFirestore db, String id, Map<String, Object> acc, double balance) {
        acc.put("balance", balance == Math.rint(balance) ? (Object) (long) balance : (Object) balance);
        db.collection("accounts").document(id).set(acc);
    }

    private static void addTransaction(FirebaseFirestore db, String account, String type, String from, String to, double coins) {
        Map<String, Object> tx = new HashMap<>();
        tx.put("type", type);
        tx.put("from", from);
        tx.put("to", to);
        tx.put("amount", coins);
        tx.put("last_update", new Date());
        db.collection("accounts").document(account).collection("transactions").document().set(tx);
    }
}
