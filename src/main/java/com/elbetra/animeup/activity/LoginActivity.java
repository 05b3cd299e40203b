/*
 * Offers two ways into MainActivity: a Google sign-in, or a guest entry with no user. The Google
 * button opens the sign-in picker through the GoogleApiClient built in onCreate. The picker's
 * answer arrives in onActivityResult, which hands a successful account to taskSave. taskSave calls
 * UsuarioService.save off the main thread and keeps the answer in the response field. The rest of
 * the work then runs back on the UI thread, and any failure leaves the user on this screen with a
 * toast.
 */
package com.elbetra.animeup.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.elbetra.animeup.R;
import com.elbetra.animeup.model.Response;
import com.elbetra.animeup.service.UsuarioService;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Signs the user in with Google and saves them on the server, or enters without an account.
 */
public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code that ties the picker's answer in onActivityResult to the launch from the Google
     * button; results carrying any other code are ignored.
     */
    private static final int RC_SIGN_IN = 9001;

    private GoogleApiClient googleApiClient;
    /**
     * Written on the worker thread in taskSave and read only in the runnable that the same thread
     * posts afterwards, so each read follows the write of its own save.
     */
    private Response response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // enableAutoManage connects and disconnects the client along with this activity's
        // lifecycle and reports connection failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        ((Button) findViewById(R.id.login_google_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), RC_SIGN_IN);
            }
        });

        // A guest enters with no "utilizador" extra; every tab handles a null user.
        ((Button) findViewById(R.id.login_anonimo_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_SIGN_IN)
            return;
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        // Covers both a cancelled picker and a failed sign-in.
        if (result.isSuccess())
            taskSave(result.getSignInAccount());
        else
            Toast.makeText(this, "Não foi possível fazer o login.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Saves the account on a worker thread, then stores its id and opens MainActivity with it.
     */
    public void taskSave(final GoogleSignInAccount account) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The photo address may be absent, so null is sent rather than calling toString on
                // it; the last argument names the provider.
                response = UsuarioService.save(account.getId(), account.getDisplayName(), account.getEmail(),
                        account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString(), "google");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null response or any status other than "OK" counts as a failure:
                        // nothing is stored and no screen opens.
                        if (response != null && "OK".equals(response.getStatus())) {
                            SharedPreferences.Editor prefsEditor = getSharedPreferences("prefs", MODE_PRIVATE).edit();
                            // commit writes synchronously, so the id is already saved before
                            // MainActivity starts.
                            prefsEditor.putLong("usuarioId", response.getUsuario().getId()).commit();
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            intent.putExtra("utilizador", response.getUsuario());
                            startActivity(intent);
                            // Finishing drops the login screen, so going back does not return
                            // here.
                            finish();
                        } else {
                            Toast.makeText(LoginActivity.this, "Ocorreu um erro ao fazer o login.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }
}
