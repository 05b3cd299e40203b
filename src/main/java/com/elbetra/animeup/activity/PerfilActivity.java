/*
 * Shows a user's profile passed through the launching Intent: the header (name, level, experience,
 * premium badge, cover and photo) plus watch statistics fetched from UsuarioService. setup binds
 * views and reads the "usuario" (profile shown) and "utilizador" (viewer) extras, then fills the
 * header, wires the buttons and starts the network tasks. Each task runs on a new Thread and
 * applies its result through runOnUiThread, so only the UI thread touches views and the shared
 * fields. A friendship change sets updateAmigosList, which makes onDestroy refresh the friends
 * list in MainActivity's profile fragment.
 */
package com.elbetra.animeup.activity;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.elbetra.animeup.R;
import com.elbetra.animeup.model.Response;
import com.elbetra.animeup.model.Usuario;
import com.elbetra.animeup.service.UsuarioService;
import com.elbetra.animeup.utils.Rounded;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class PerfilActivity extends AppCompatActivity {

    public Typeface heroFont;

    public TextView titleApp;
    public ProgressBar progressBar;

    public ImageView capaUsuario;
    public ImageView foto;

    public TextView nome;
    public TextView nivel;
    public TextView exp;
    public TextView expProxNivel;
    public TextView premium;

    public ImageButton backButton;
    public ImageButton amizadeButton;

    public TextView assistindo;
    public TextView completos;
    public TextView maisTarde;
    public TextView favoritos;
    public TextView totalEpisodios;
    public TextView totalHoras;

    /**
     * Holds the last result of either the statistics request or the friendship check; both write
     * it on the UI thread, and setupEstatisticas reads it right after the statistics task stores
     * it.
     */
    public Response response;

    public SharedPreferences sharedPrefs;

    /**
     * usuario is the profile being shown and is dereferenced by setupPerfil and every task;
     * utilizador is the viewer and may be null, in which case the friendship button is hidden and
     * no friendship call is made.
     */
    public Usuario usuario;
    public Usuario utilizador;

    /**
     * amigo picks the remove icon over the add icon; amizade_id is the friendship id taken from a
     * server message and is what taskDeletarPessoa sends.
     */
    public boolean amigo;
    public String amizade_id;

    /**
     * Set only after an add or delete succeeds, and read once in onDestroy.
     */
    public boolean updateAmigosList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil);

        setup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fragment reloads its friends only when this screen actually changed a friendship.
        if (updateAmigosList) {
            MainActivity.getInstance().tabAdapter.perfilFragment.updateAmigos();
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
        // Setting the fade pair in both onResume and onPause makes entering and leaving this
        // screen fade instead of using the default transition.
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void setup() {
        // Order matters: setupVariables binds the views and reads the Intent extras that the three
        // following calls all use.
        setupVariables();
        setupPerfil();
        setupButtons();
        taskGetEstatisticas();
    }

    public void setupVariables() {
        titleApp = (TextView) this.findViewById(R.id.titleAppPerfil);
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar_usuario);
        capaUsuario = (ImageView) this.findViewById(R.id.capa_perfil);
        foto = (ImageView) this.findViewById(R.id.foto_perfil);

        nome = (TextView) this.findViewById(R.id.nome_perfil);
        nivel = (TextView) this.findViewById(R.id.nivel_perfil);
        exp = (TextView) this.findViewById(R.id.exp_perfil);
        expProxNivel = (TextView) this.findViewById(R.id.exp_prox_nivel_perfil);
        premium = (TextView) this.findViewById(R.id.premium_perfil);

        backButton = (ImageButton) this.findViewById(R.id.back_button_perfil);
        amizadeButton = (ImageButton) this.findViewById(R.id.amizade_button_perfil);

        assistindo = (TextView) this.findViewById(R.id.quantidade_assistindo_perfil);
        completos = (TextView) this.findViewById(R.id.quantidade_completos_perfil);
        maisTarde = (TextView) this.findViewById(R.id.quantidade_mais_tarde_perfil);
        favoritos = (TextView) this.findViewById(R.id.quantidade_favoritos_perfil);
        totalEpisodios = (TextView) this.findViewById(R.id.total_episodios_perfil);
        totalHoras = (TextView) this.findViewById(R.id.total_horas_perfil);

        sharedPrefs = this.getSharedPreferences("prefs", MODE_PRIVATE);
        // getSerializableExtra is cast straight to Usuario, so the launcher must put Usuario
        // objects under these keys.
        usuario = (Usuario) this.getIntent().getSerializableExtra("usuario");
        utilizador = (Usuario) this.getIntent().getSerializableExtra("utilizador");
        heroFont = Typeface.createFromAsset(this.getAssets(), "fonts/Hero.otf");

        premium.setTypeface(heroFont);
        titleApp.setTypeface(heroFont);
    }

    public void setupPerfil() {
        // Both toggles default to true, so images load unless the setting was stored as false.
        boolean downloadImagemFotos = sharedPrefs.getBoolean("downloadImagemFotos", true);
        boolean downloadImagemCapas = sharedPrefs.getBoolean("downloadImagemCapas", true);

        // The bundled capa_default is used both when cover downloads are off and when the user has
        // no cover URL; caches are skipped so a changed image is fetched fresh.
        if(downloadImagemCapas) {
            if (usuario.getImagem_capa() != null) {
                Picasso.with(this).load(usuario.getImagem_capa()).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(
                        NetworkPolicy.NO_CACHE).into(capaUsuario);
            } else {
                Picasso.with(this).load(R.drawable.capa_default).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(
                        NetworkPolicy.NO_CACHE).into(capaUsuario);
            }
        }
        else {
            Picasso.with(this).load(R.drawable.capa_default).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(
                    NetworkPolicy.NO_CACHE).into(capaUsuario);
        }

        // With photo downloads off nothing is loaded and foto keeps whatever the layout gives it;
        // otherwise the photo is cut with Rounded(200, ALL) corners.
        if(downloadImagemFotos){
            Picasso.with(this).load(usuario.getImagem_foto()).transform(new Rounded(200, Rounded.Corners.ALL)).memoryPolicy(
                    MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(foto);
        }

        nome.setText(usuario.getNome());
        nivel.setText(String.valueOf(usuario.getNivel()));
        exp.setText(String.valueOf(usuario.getExperiencia().intValue()));
        // The next-level target is level times 100, so a level 4 user shows 400 beside the current
        // experience.
        expProxNivel.setText(String.valueOf(usuario.getNivel() * 100));

        // INVISIBLE rather than GONE keeps the badge's space, so the header layout does not shift
        // between premium and regular users.
        if (usuario.isPremium()) {
            premium.setVisibility(View.VISIBLE);
        } else {
            premium.setVisibility(View.INVISIBLE);
        }
    }

    public void setupButtons() {
        backButton.setImageDrawable(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_arrow_left).color(
                getResources().getColor(R.color.white)).sizeDp(20));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The button survives only when a viewer exists and is someone else; until
        // taskVerifyAmizade answers it keeps its layout icon with no click action.
        if(utilizador != null) {
            if(!usuario.getId().equals(utilizador.getId())) {
                taskVerifyAmizade();
            } else {
                amizadeButton.setVisibility(View.GONE);
            }
        } else {
            amizadeButton.setVisibility(View.GONE);
        }
    }

    public void setupAmizadeButton() {
        // The self check is repeated here because this method is also reached from the add and
        // delete callbacks.
        if (!String.valueOf(usuario.getId()).equals(utilizador.getId())) {
            // Each call replaces the click listener, so the button always does exactly one thing:
            // send a request when not friends, delete by amizade_id when friends.
            if (amigo == false) {
                amizadeButton.setImageDrawable(new IconicsDrawable(this).icon(
                        CommunityMaterial.Icon.cmd_account_plus).color(
                        getResources().getColor(R.color.white)).sizeDp(26));
                amizadeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        taskAddPessoa();
                    }
                });
            } else {
                amizadeButton.setImageDrawable(new IconicsDrawable(this).icon(
                        CommunityMaterial.Icon.cmd_account_remove).color(
                        getResources().getColor(R.color.white)).sizeDp(26));
                amizadeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        taskDeletarPessoa();
                    }
                });
            }
        } else {
            amizadeButton.setVisibility(View.GONE);
        }
    }

    public void setupEstatisticas() {
        assistindo.setText(String.valueOf(response.getQuantidadeAssistindo()));
        completos.setText(String.valueOf(response.getQuantidadeCompletos()));
        maisTarde.setText(String.valueOf(response.getQuantidadeMaisTarde()));
        favoritos.setText(String.valueOf(response.getQuantidadeFavoritos()));
        totalEpisodios.setText(String.valueOf(response.getTotalEpisodios()));
        totalHoras.setText(String.valueOf(response.getTotalHoras()));
    }

    /**
     * A null result hides the progress bar and immediately starts another request, so this repeats
     * until statistics arrive.
     */
    public void taskGetEstatisticas() {
        progressBar.setVisibility(View.VISIBLE);
        Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();
                final Response estatisticas = UsuarioService.getEstatisticas(String.valueOf(usuario.getId()));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stored on the UI thread before setupEstatisticas runs, because that
                        // method reads the field rather than the local value.
                        response = estatisticas;
                        progressBar.setVisibility(View.GONE);
                        if (response != null) {
                            setupEstatisticas();
                        }
                        else {
                            taskGetEstatisticas();
                        }
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Sends viewer id then shown user id; only an "OK" status counts as success, and on any other
     * status or null the progress bar is simply hidden with no message.
     */
    public void taskAddPessoa() {
        progressBar.setVisibility(View.VISIBLE);
        Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();
                final Response response = UsuarioService.addAmigo(String.valueOf(utilizador.getId()),
                        String.valueOf(usuario.getId()));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        if (response != null && "OK".equals(response.getStatus())) {
                            updateAmigosList = true;
                            amigo = true;
                            // The message returned for a new friendship is its id, kept so a later
                            // removal can send it.
                            amizade_id = response.getMessage();

                            Toast.makeText(PerfilActivity.this, "Amizade enviada com sucesso!", Toast.LENGTH_SHORT).show();
                            setupAmizadeButton();
                        }
                    }
                });
            }
        };
        thread.start();
    }

    public void taskDeletarPessoa() {
        progressBar.setVisibility(View.VISIBLE);
        Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();
                // Relies on amizade_id having been set by taskVerifyAmizade or taskAddPessoa.
                final Response response = UsuarioService.deletarAmigo(amizade_id);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        if (response != null && "OK".equals(response.getStatus())) {
                            // Back to the add state; the id is cleared because the friendship no
                            // longer exists.
                            amigo = false;
                            amizade_id = "";

                            Toast.makeText(PerfilActivity.this, "Amizade deletada com sucesso!", Toast.LENGTH_SHORT).show();
                            setupAmizadeButton();

                            // Removing a friend changes the list too, so the main screen
                            // refreshes when this one is destroyed.
                            updateAmigosList = true;
                        }
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Any non-null result redraws the button, but only an "OK" status marks the two as friends and
     * keeps the message as amizade_id, so other statuses leave the add icon; a null result leaves
     * the button untouched.
     */
    public void taskVerifyAmizade() {
        progressBar.setVisibility(View.VISIBLE);
        Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();
                final Response amizade = UsuarioService.verifyAmizade(String.valueOf(utilizador.getId()), String.valueOf(usuario.getId()));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        response = amizade;
                        progressBar.setVisibility(View.GONE);
                        if (response != null) {
                            if ("OK".equals(response.getStatus())) {
                                amigo = true;
                                amizade_id = response.getMessage();
                            }
                            setupAmizadeButton();
                        }
                    }
                });
            }
        };
        thread.start();
    }
}
