/*
 * Runs WalletLoginActivity under Robolectric through Google sign-in. signIn clicks the button,
 * checks the sign-in request, answers it and idles the main looper. One test follows a returned
 * email into Firebase auth, DriverBasicInfo.emailId, preferences, the wallet launch and the email
 * view, then signs out. The other checks a cancel; both first reset state that outlives a test.
 */
package com.galsalin.zpro.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galsalin.zpro.R;
import com.galsalin.zpro.model.DriverBasicInfo;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WalletLoginActivityTest {

    /** Taps sign-in and answers the sign-in service's intent with the given data (null = cancelled). */
    private WalletLoginActivity signIn(Intent answer) {
        WalletLoginActivity activity = Robolectric.buildActivity(WalletLoginActivity.class).setup().get();
        activity.findViewById(R.id.sign_in_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", request.intent.getAction());
        assertEquals(123, request.requestCode);
        // Drops the recorded sign-in start, so a later getNextStartedActivity sees only what the
        // activity starts after the answer, such as the wallet.
        shadowOf(activity).clearNextStartedActivities();
        // A null answer is sent as RESULT_CANCELED with no data, which the sign-in stub turns into
        // a failed task because there is no email.
        shadowOf(activity).receiveResult(request.intent,
                answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        // Runs callbacks posted by the sign-in and auth tasks; without this the assertions would
        // run before the activity reacts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void googleSignInStoresEmailAndOpensWallet_signOutClearsIt() {
        String email = "driver1201@example.com";
        // The static field keeps its value across tests in one process, so it is cleared to prove
        // this sign-in set it.
        DriverBasicInfo.emailId = null;
        WalletLoginActivity activity = signIn(new Intent().putExtra("email", email).putExtra("name", "Dan Driver"));

        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals(email, DriverBasicInfo.emailId);
        assertEquals(email, RuntimeEnvironment.getApplication()
                .getSharedPreferences("zoompro", Context.MODE_PRIVATE).getString("user_email", null));
        assertEquals(UserWalletActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        TextView emailText = activity.findViewById(R.id.sign_in_email);
        assertEquals(email, emailText.getText().toString());

        activity.findViewById(R.id.sign_out_and_disconnect).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("", emailText.getText().toString());
    }

    @Test
    public void cancelledSignInShowsFailureAndOpensNothing() {
        // The FirebaseAuth instance can still hold the user signed in by the other test, so it is
        // signed out before asserting null.
        FirebaseAuth.getInstance().signOut();
        DriverBasicInfo.emailId = null;
        WalletLoginActivity activity = signIn(null);

        assertEquals("Sign-In Failed.", ((TextView) activity.findViewById(R.id.sign_in_email)).getText().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(DriverBasicInfo.emailId);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
