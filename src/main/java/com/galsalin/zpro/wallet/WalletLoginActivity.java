/*
 * Signs a user in with a Google account, exchanges its ID token for a Firebase credential, and
 * then opens the wallet screen. A tap on the sign-in button goes to onClick, and signIn starts the
 * Google chooser. onActivityResult reads the chosen account and hands it to
 * firebaseAuthWithGoogle, whose completion listener calls updateUIForGoogleSignIn. On success, the
 * email and display name are written into static fields of DriverBasicInfo and the email is also
 * kept in SharedPreferences before UserWalletActivity starts. onStart shows any email already held
 * in DriverBasicInfo and hides the sign-in button when Firebase already has a current user.
 */
package com.galsalin.zpro.wallet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.galsalin.zpro.R;
import com.galsalin.zpro.ZoomProMainActivity;
import com.galsalin.zpro.model.DriverBasicInfo;

public class WalletLoginActivity extends BaseAuthActivity implements View.OnClickListener {

    public static final String TAG = WalletLoginActivity.class.getSimpleName();
    /**
     * Request code that links the intent started in signIn to the branch in onActivityResult;
     * results carrying any other code fall through untouched.
     */
    private static final int RC_SIGN_IN = 123;

    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Shows the signed-in email, the text "Sign-In Failed." after a failure, or nothing after
     * onSignOut.
     */
    private TextView emailTV;

    // [START declare_auth]
    private FirebaseAuth mAuth;
    // [END declare_auth]

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_login);

        initToolbar();

        // Views
        findViewById(R.id.sign_in_button).setOnClickListener(this);

        // emailTV must be assigned here before onStart calls updateUI, which writes to it.
        emailTV = (TextView) findViewById(R.id.sign_in_email);

        // [START config_signin]
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // [END config_signin]

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // [START initialize_auth]
        mAuth = FirebaseAuth.getInstance();
        // [END initialize_auth]
    }

    @Override
    protected void onStart() {
        super.onStart();

        // [START on_start_check_user]
        // Check if user is signed in (non-null) and update UI accordingly.
        FirebaseUser currentUser = mAuth.getCurrentUser();
        // Runs after onCreate has set mAuth, so getCurrentUser is safe to call; a null user means
        // no Firebase session and leaves the sign-in button as the layout defines it.
        updateUI(currentUser);
        // [END on_start_check_user]
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume makes both the sign-in and sign-out controls visible.
        findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
        findViewById(R.id.sign_out_and_disconnect).setVisibility(View.VISIBLE);
    }

    // [START onactivityresult]
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when the chooser was cancelled or failed, which lands
            // in the catch and shows the failure state through updateUIForGoogleSignIn(null).
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                Log.w(TAG, "Error: Google sign in failed", e);
                updateUIForGoogleSignIn(null);
            }
        }
    }
    // [END onactivityresult]

    // [START auth_with_google]
    private void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
        Log.d(TAG, "Info: FirebaseAuth With Google:" + acct.getId());
        // The dialog is hidden at the end of the completion listener in both branches. The
        // credential uses the ID token requested with requestIdToken in onCreate; the null second
        // argument is the access token.
        showProgressDialog();

        // [START credential_from_google]
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        // [END credential_from_google]

        // [START sign_in_with_credential]
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    // Because the listener is registered with this activity, the Tasks library
                    // drops it when the activity stops.
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithCredential:success");
                            FirebaseUser user = mAuth.getCurrentUser();
                            Log.d(TAG, "Info: FirebaseAuth User after Google Sign-In:" + user.getUid());
                            // Passing the Google account rather than the Firebase user is what
                            // supplies the email and display name stored below.
                            updateUIForGoogleSignIn(acct);
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "SignInWithCredential:failure", task.getException());
                            Snackbar.make(findViewById(R.id.content), "Authentication Failed.", Snackbar.LENGTH_SHORT).show();
                            // A null account selects the failure branch: the sign-in button is
                            // shown, failure text is set and the sign-out control is hidden.
                            updateUIForGoogleSignIn(null);
                        }

                        hideProgressDialog();
                    }
                });
        // [END sign_in_with_credential]
    }
    // [END auth_with_google]

    // [START signin]
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The chooser's outcome returns through onActivityResult with RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Only the Firebase session is ended here; mGoogleSignInClient is not signed out, and
     * DriverBasicInfo.emailId keeps its value, so updateUI on the next onStart shows that email
     * again.
     */
    public void onSignOut(View view) {
        Log.d(TAG, "Info: Firebase user: " + mAuth.getUid());
        mAuth.signOut();
        // After signOut, getUid is expected to be null, so this log runs only if a user is still
        // present.
        if(mAuth.getUid() != null) {
            Log.d(TAG, "Info: Firebase user Signed out: " + mAuth.getUid());
        }
        emailTV.setText("");
    }

    private void updateUI(FirebaseUser user) {
        // The email shown here comes from the static field, which an earlier Google sign-in in the
        // same process may have set.
        if(DriverBasicInfo.emailId != null) {
            emailTV.setText(DriverBasicInfo.emailId);
        }
        if (user != null) {
            findViewById(R.id.sign_in_button).setVisibility(View.GONE);
        }
    }

    private void updateUIForGoogleSignIn(GoogleSignInAccount gAccount) {
        if (gAccount != null) {
            findViewById(R.id.sign_in_button).setVisibility(View.GONE);
            // These static fields are shared process-wide, so other screens see the new values
            // once they are assigned.
            DriverBasicInfo.emailId = gAccount.getEmail();
            DriverBasicInfo.driverName = gAccount.getDisplayName();
            emailTV.setText(DriverBasicInfo.emailId);
            // saveEmailOnDevice reads DriverBasicInfo.emailId, so it must run after the assignment
            // above.
            saveEmailOnDevice();
            Log.d(TAG, "Info: Google user Id Signed in " + gAccount.getDisplayName() + ", " + gAccount.getId());
            Intent uwIntent = new Intent(this, UserWalletActivity.class);
            // This login screen is not finished, so it stays on the back stack under the wallet
            // screen.
            startActivity(uwIntent);
        } else {
            findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
            emailTV.setText("Sign-In Failed.");
            findViewById(R.id.sign_out_and_disconnect).setVisibility(View.GONE);
        }
    }
    // [END signin]

    private void saveEmailOnDevice() {
        // Use SharedPreferences to access the preferences we have set within our application
        SharedPreferences.Editor prefs = getSharedPreferences("zoompro", MODE_PRIVATE).edit();
        // The value is stored under key "user_email" in the private "zoompro" preferences file.
        // commit writes synchronously, and its boolean result is ignored.
        prefs.putString("user_email", DriverBasicInfo.emailId);
        prefs.commit();
    }

    @Override
    public void onClick(View v) {
        // onCreate registers this listener on the sign-in button alone.
        if (v.getId() == R.id.sign_in_button) {
            signIn();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Show title and back navigation
        getSupportActionBar().setTitle("ZUUM Wallet Login");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // Back navigation button callback from Android Framework
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow is routed to onNavigateUp, which finishes this activity
                // instead of navigating to a parent.
                onNavigateUp();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void backToMain() {
        // Opens the main screen on top of this one without finishing it.
        Intent mainIntent = new Intent(this, ZoomProMainActivity.class);
        startActivity(mainIntent);
    }

    // Back navigation UI button callback from Android Framework
    public boolean onNavigateUp() {
        Log.d(TAG, "Info: Navigation Up Called");
        // Returning true reports that navigation was handled.
        this.finish();
        return true;
    }

    // Hardware back button callback from Android Framework
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(TAG, "Info: BackPressed Up");
        this.finish();
    }

}
