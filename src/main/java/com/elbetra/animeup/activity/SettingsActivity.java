/*
 * Shows and saves the user's settings: three image-download switches, a default grid size, a
 * history length, and logout and back buttons. onCreate calls setup, which must fetch the views,
 * the "prefs" SharedPreferences and a Google API client before the switch, spinner and button
 * steps use them. Each change is written at once through the shared prefsEditor with commit. A
 * grid-size change also goes straight to MainActivity's tab adapter and sets changeVisualizacao,
 * so onDestroy pushes the stored column count to the profile and search fragments. Logout clears
 * the stored user id and signs out of Facebook, Firebase and Google.
 */
package com.elbetra.animeup.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.elbetra.animeup.R;
import com.elbetra.animeup.model.Usuario;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built in setupVariables and auto-managed by this activity; the logout handler passes it to
     * Auth.GoogleSignInApi.signOut.
     */
    private GoogleApiClient googleApiClient;

    public Switch switchAnimes;
    public Switch switchFotos;
    public Switch switchCapas;
    public Spinner spinnerVisual;
    public Spinner spinnerHistorico;
    public Button logoutButton;
    public ImageButton backButton;

    public SharedPreferences sharedPrefs;
    /**
     * One editor is reused by every listener, and each handler commits right after its put, so the
     * value is written synchronously before the handler returns.
     */
    public SharedPreferences.Editor prefsEditor;

    public Usuario utilizador;

    /**
     * Labels in spinner index order; in setupSpinners, indexes 0, 1 and 2 map to 4, 3 and 2
     * columns.
     */
    public List<String> contentVisual;
    public List<String> contentHistorico;

    /**
     * Set by the grid-size listener; onDestroy refreshes the fragments only when it is true.
     */
    public boolean changeVisualizacao = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reads the committed value rather than the spinner. The default of 3 matches the one
        // setupSpinners uses.
        if (changeVisualizacao) {
            int colunas = sharedPrefs.getInt("colunasPadrao", 3);
            MainActivity.getInstance().tabAdapter.perfilFragment.changeVisualizacao(colunas);
            MainActivity.getInstance().tabAdapter.pesquisaFragment.changeVisualizacao(colunas);
        }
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
     * setupVariables must come first because the later steps read the views and sharedPrefs it
     * assigns.
     */
    public void setup() {
        setupVariables();
        setupSwitches();
        setupSpinners();
        setupButton();
    }

    public void setupVariables() {
        // Null when the starting intent carries no "utilizador" extra.
        utilizador = (Usuario) getIntent().getSerializableExtra("utilizador");

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // With enableAutoManage the client connects and disconnects with this activity's
        // lifecycle, and connection failures are reported to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        switchAnimes = (Switch) findViewById(R.id.download_imagem_anime_switch);
        switchFotos = (Switch) findViewById(R.id.download_imagem_foto_switch);
        switchCapas = (Switch) findViewById(R.id.download_imagem_capa_switch);
        spinnerVisual = (Spinner) findViewById(R.id.visual_padrao_spinner);
        spinnerHistorico = (Spinner) findViewById(R.id.quantidade_historico_spinner);
        logoutButton = (Button) findViewById(R.id.logout_button);
        backButton = (ImageButton) findViewById(R.id.back_button_settings);

        // The file name must match SplashActivity's, which reads "usuarioId" from it.
        sharedPrefs = getSharedPreferences("prefs", MODE_PRIVATE);
        prefsEditor = sharedPrefs.edit();
    }

    /**
     * The defaults are true, so image downloads stay on until the user turns a switch off.
     */
    public void setupSwitches() {
        boolean prefsAnimes = sharedPrefs.getBoolean("downloadImagemAnimes", true);
        boolean prefsFotos = sharedPrefs.getBoolean("downloadImagemFotos", true);
        boolean prefsCapas = sharedPrefs.getBoolean("downloadImagemCapas", true);

        // States are set before the listeners are attached, so loading them does not write them
        // back to the preferences.
        switchAnimes.setChecked(prefsAnimes);
        switchFotos.setChecked(prefsFotos);
        switchCapas.setChecked(prefsCapas);

        // Each switch writes only its own key; the three keys are independent.
        switchAnimes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                prefsEditor.putBoolean("downloadImagemAnimes", isChecked);
                prefsEditor.commit();
            }
        });

        switchFotos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                prefsEditor.putBoolean("downloadImagemFotos", isChecked);
                prefsEditor.commit();
            }
        });

        switchCapas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                prefsEditor.putBoolean("downloadImagemCapas", isChecked);
                prefsEditor.commit();
            }
        });
    }

    public void setupSpinners() {
        setupSpinnersContent();
        // Read once here and captured as final, so updateColunas receives the value from setup
        // even if "animesOk" changes while this screen is open.
        final boolean prefsAnimesOk = sharedPrefs.getBoolean("animesOk", false);

        ArrayAdapter<String> visualAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, contentVisual);
        ArrayAdapter<String> historicoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, contentHistorico);

        spinnerVisual.setAdapter(visualAdapter);
        spinnerHistorico.setAdapter(historicoAdapter);

        // The defaults 3 and 20 correspond to the middle entries, "Normal" and "20".
        int prefsVisual = sharedPrefs.getInt("colunasPadrao", 3);
        int prefsHistorico = sharedPrefs.getInt("itensHistorico", 20);

        int visualSelection = 0;
        int historicoSelection = 0;

        // Maps the stored column count to a spinner index, the reverse of the listener below: 4
        // gives 0 ("Pequeno"), 3 gives 1 ("Normal") and 2 gives 2 ("Grande"). Any other value
        // leaves index 0.
        if (prefsVisual == 4) {
            visualSelection = 0;
        } else if (prefsVisual == 3) {
            visualSelection = 1;
        } else if (prefsVisual == 2) {
            visualSelection = 2;
        }
        // History works the same way: 10, 20 and 30 give indexes 0, 1 and 2, so the default 20
        // selects "20". Other stored values fall back to index 0.
        if (prefsHistorico == 10) {
            historicoSelection = 0;
        } else if (prefsHistorico == 20) {
            historicoSelection = 1;
        } else if (prefsHistorico == 30) {
            historicoSelection = 2;
        }

        spinnerVisual.setSelection(visualSelection);
        spinnerHistorico.setSelection(historicoSelection);

        spinnerVisual.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Updates MainActivity's adapter immediately and saves the count. For example,
                // picking "Grande" (i = 2) passes 2 columns and stores colunasPadrao = 2.
                changeVisualizacao = true;
                if (i == 0) {
                    MainActivity.getInstance().tabAdapter.updateColunas(4, prefsAnimesOk);
                    prefsEditor.putInt("colunasPadrao", 4);
                } else if (i == 1) {
                    MainActivity.getInstance().tabAdapter.updateColunas(3, prefsAnimesOk);
                    prefsEditor.putInt("colunasPadrao", 3);
                } else if (i == 2) {
                    MainActivity.getInstance().tabAdapter.updateColunas(2, prefsAnimesOk);
                    prefsEditor.putInt("colunasPadrao", 2);
                }

                prefsEditor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerHistorico.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index i stores 10 * (i + 1) items, so i = 2 stores 30.
                if (i == 0) {
                    prefsEditor.putInt("itensHistorico", 10);
                } else if (i == 1) {
                    prefsEditor.putInt("itensHistorico", 20);
                } else if (i == 2) {
                    prefsEditor.putInt("itensHistorico", 30);
                }

                prefsEditor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public void setupButton() {
        logoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // SplashActivity treats a zero id as no saved login, so the next launch opens
                // LoginActivity instead of logging in again.
                prefsEditor.putLong("usuarioId", 0);
                prefsEditor.commit();

                // Signs out of each provider in turn: Facebook, then Firebase, then Google through
                // the auto-managed client.
                LoginManager.getInstance().logOut();

                FirebaseAuth.getInstance().signOut();
                Auth.GoogleSignInApi.signOut(googleApiClient);
                Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
                startActivity(intent);
                // Both MainActivity and this screen are finished, leaving LoginActivity as the
                // visible screen.
                MainActivity.getInstance().finish();
                finish();
            }
        });

        // Draws the left-arrow icon in white at 20dp as the back button's image.
        backButton.setImageDrawable(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_arrow_left)
                .color(getResources().getColor(R.color.white)).sizeDp(20));

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Required by the listener given to enableAutoManage; a failed connection is ignored here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Must run before setupSpinners builds the adapters. The entry order is the index order that
     * both spinner listeners rely on.
     */
    public void setupSpinnersContent() {
        contentVisual = new ArrayList<>();
        contentHistorico = new ArrayList<>();
        contentVisual.add("Pequeno");
        contentVisual.add("Normal");
        contentVisual.add("Grande");
        contentHistorico.add("10");
        contentHistorico.add("20");
        contentHistorico.add("30");
    }
}
