/*
 * Signs a member in with email and password. The button checks the connection, shows a progress
 * dialog and runs the web-service login on a separate thread, then parses the JSON reply. On
 * success it creates the session and registers an Android account holding the password and member
 * id. It then answers an account-authenticator request if one came with the intent, opens nextPage
 * with the passed parameters and closes itself. A refused login or a reply that is not JSON shows
 * the error text instead.
 */
package com.dordezo.clubassistent.activities;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dordezo.clubassistent.Functions;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.SessionManager;
import com.dordezo.clubassistent.Webservice;

import org.json.JSONException;
import org.json.JSONObject;

public class LogInActivity extends GlobalLayoutActivity {

    private EditText txtEmail;
    private EditText txtPassword;

    /**
     * Both classes come from the serializable extras "toPage" and "fromPage" and fall back to
     * StartActivity when absent.
     */
    private Class<?> nextPage;
    private Class<?> fromPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_activity_login);
        this.setContentView(R.layout.activity_login);

        this.nextPage = (Class<?>) this.getIntent().getSerializableExtra("toPage");
        this.fromPage = (Class<?>) this.getIntent().getSerializableExtra("fromPage");

        if (nextPage == null) {
            Log.d("LoginActivity", "nextpage = null");
            nextPage = StartActivity.class;
        }

        if (fromPage == null) {
            Log.i("LoginActivity", "fromPage = null");
            fromPage = StartActivity.class;
        }

        Log.i("LogInActivity", "Frompage " + this.fromPage.toString());
        this.txtEmail = (EditText) this.findViewById(R.id.EmailEditText);
        this.txtPassword = (EditText) this.findViewById(R.id.WachtwoordEditText);

        Button btnLogin = (Button) this.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is dismissed in the success branch, in the refused-login branch and
                // when the reply is not JSON.
                // Network and JSON work runs on a separate thread.
                if (!Functions.Connection(LogInActivity.this, true)) return;
                // The dialog is created on the UI thread and captured as final so that the
                // worker's UI callbacks can dismiss it.
                final ProgressDialog pgd = ProgressDialog.show(LogInActivity.this, null, "Uw gegevens worden controleerd.");

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
						/* Controleer op internetverbinding */
                        if (Functions.Connection(LogInActivity.this, false)) {

                            Log.d("LoginClick", "loggin in...");
                            final String email = txtEmail.getText().toString();
                            final String password = txtPassword.getText().toString();

                            String output = Webservice.logIn(email, password, Functions.getClubWebserviceUrl(LogInActivity.this));
                            Log.d("LoginClick", "output: " + output);

                            JSONObject session;
                            try {
                                // A reply that is not a JSON object throws here and ends in the
                                // catch block.
                                session = new JSONObject(output);

                                // Only a "login" value of exactly "succes" signs in, and any other
                                // value takes the refused branch. A missing "login", "full_name"
                                // or "lid" key throws JSONException and ends in the catch block.
                                if (session.getString("login").equals("succes")) {
                                    Log.d("Webservice.login", "Loggged in");
                                    final String name = session.getString("full_name");
                                    final int lid_id = session.getInt("lid");
                                    // A null or absent groepen or groep_coach becomes an empty
                                    // string instead of throwing.
                                    final String teams = session.isNull("groepen") ? "" : session.getString("groepen");
                                    final String team_leader = session.isNull("groep_coach") ? "" : session.getString("groep_coach");

                                    // Session and account setup run on the UI thread, using the
                                    // parsed values captured as finals.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The session is looked up with the application
                                            // context but created with this activity.
                                            SessionManager session = SessionManager.getCurrentSession(getApplicationContext());
                                            session.createLoginSession(LogInActivity.this, lid_id, name, teams, team_leader);


                                            //voeg account toe
                                            AccountManager accountManager = AccountManager.get(LogInActivity.this);
                                            // The account is named by the email and typed by the
                                            // package name; the same pair is reported to the
                                            // authenticator below.
                                            Account account = new Account(email, getPackageName());

                                            Bundle userData = new Bundle();
                                            userData.putString("lidId", "" + lid_id);

                                            // The password is stored with the account, and the
                                            // member id is stored as string user data under
                                            // "lidId".
                                            accountManager.addAccountExplicitly(account, password, userData);

                                            //log in op android
                                            AccountAuthenticatorResponse accountAuthenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);

                                            // The response is present only when the starting
                                            // intent carried it; its result reports the new
                                            // account's name and type.
                                            if (accountAuthenticatorResponse != null) {
                                                //Set the result to be returned.
                                                Bundle result = new Bundle();
                                                result.putString(AccountManager.KEY_ACCOUNT_NAME, email);
                                                result.putString(AccountManager.KEY_ACCOUNT_TYPE, getPackageName());
                                                accountAuthenticatorResponse.onResult(result);
                                            }

                                            Intent intent = new Intent(LogInActivity.this, nextPage);
                                            // The "passedParams" bundle of this intent is
                                            // forwarded under the "extras" key and is null if it
                                            // was not given.
                                            Bundle b = getIntent().getBundleExtra("passedParams");
                                            intent.putExtra("extras", b);

                                            startActivity(intent);

                                            pgd.dismiss();
                                            LogInActivity.this.finish();
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            TextView errorText = (TextView) LogInActivity.this.findViewById(R.id.login_error_text);
                                            errorText.setVisibility(View.VISIBLE);
                                            // Only the password is cleared, so the email stays
                                            // filled in for a retry.
                                            txtPassword.setText("");
                                            pgd.dismiss();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that is not JSON, such as the empty one of a failed
                                // call, fails the login too: the error shows and the dialog goes.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Unlike the refused branch, this path leaves the password
                                        // field as it is.
                                        LogInActivity.this.findViewById(R.id.login_error_text).setVisibility(View.VISIBLE);
                                        pgd.dismiss();
                                    }
                                });
                            }
                        }
                    }
                };

                Thread thread = new Thread(runnable);
                thread.start();
            }
        });
    }
}
