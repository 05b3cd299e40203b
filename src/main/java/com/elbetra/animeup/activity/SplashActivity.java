/*
 * Shows the title and app version for two seconds, then routes the user. A stored nonzero
 * "usuarioId" is sent to UsuarioService.efetuarLogin on a background thread, and a status of "OK"
 * opens MainActivity with the returned user. A zero or missing id opens LoginActivity. onCreate
 * starts the Facebook SDK, app event logging and Crashlytics before reading the preferences.
 */
package com.elbetra.animeup.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.elbetra.animeup.R;
import com.elbetra.animeup.model.Response;
import com.elbetra.animeup.service.UsuarioService;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before the routing task runs.
     */
    private static int SPLASH_DISPLAY_LENGTH = 2000;

    private Response response;

    public SharedPreferences sharedPrefs;
    /**
     * Read once in onCreate with a default of 0, which the delayed task treats as no saved login.
     */
    public Long usuarioId;

    private TextView title;
    private TextView versao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        Fabric.with(this, new Crashlytics());
        sharedPrefs = getSharedPreferences("prefs", MODE_PRIVATE);
        usuarioId = sharedPrefs.getLong("usuarioId", 0);
        setContentView(R.layout.activity_splash);

        Typeface heroFont = Typeface.createFromAsset(getAssets(), "fonts/Hero.otf");

        title = (TextView) findViewById(R.id.splash_title);
        title.setTypeface(heroFont);

        versao = (TextView) findViewById(R.id.versao);
        // On NameNotFoundException the stack trace is printed and the view keeps its layout text.
        try {
            versao.setText(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versao.setTypeface(heroFont);

        // Posted to a Handler created on the main thread, so run executes on the UI thread after
        // the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Back during the delay already finished the splash; nothing is opened then.
                if (isFinishing())
                    return;

                if (usuarioId != 0L) {
                    taskLogin();
                } else {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Runs the login request off the UI thread, then returns to it with runOnUiThread, because the
     * activity start and the toasts must happen there.
     */
    public void taskLogin() {
        new Thread() {

            @Override
            public void run() {
                super.run();
                // The id is sent as its decimal string, so 42L becomes "42". The response field is
                // written here and read in the UI callback that follows.
                response = UsuarioService.efetuarLogin(String.valueOf(usuarioId));
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (response != null) {
                            // Comparing from the literal also handles a null status, which falls
                            // to the error branch.
                            if ("OK".equals(response.getStatus())) {
                                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                                // The returned Usuario travels to MainActivity as the "utilizador"
                                // extra.
                                intent.putExtra("utilizador", response.getUsuario());
                                startActivity(intent);
                                finish();
                            } else {
                                // Any other status (the id refused, or the request failed) asks
                                // the user to reopen the app instead of retrying at once.
                                Toast.makeText(SplashActivity.this, "Ocorreu um erro ao fazer o login, por favor reabra o app.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A null response is answered the same way.
                            Toast.makeText(SplashActivity.this, "Ocorreu um erro ao fazer o login, por favor reabra o app.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }.start();
    }
}
