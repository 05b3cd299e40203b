/*
 * Shows one anime passed in the launching intent: a blurred cover, title, year, and two tabs that
 * swap a details or episodes fragment into one container. When a user is also passed, a floating
 * menu lets them favorite the anime or change its place in the watching, completed or later lists.
 * Each change runs on a background thread and then re-verifies the anime with the server, so the
 * menu reflects the stored state rather than the tap. setup runs in a fixed order: views bound and
 * extras read, then cover and default tab, then network calls.
 */
package com.elbetra.animeup.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.elbetra.animeup.R;
import com.elbetra.animeup.fragment.DetalhesAnimeFragment;
import com.elbetra.animeup.fragment.EpisodiosFragment;
import com.elbetra.animeup.model.Anime;
import com.elbetra.animeup.model.Response;
import com.elbetra.animeup.model.Usuario;
import com.elbetra.animeup.service.UsuarioService;
import com.elbetra.animeup.utils.Utils;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class AnimeActivity extends AppCompatActivity {

    /**
     * Logged-in user from the intent extra "utilizador"; null means guest mode, where the menu is
     * hidden and no server calls run.
     */
    public Usuario utilizador;
    /**
     * Anime from the intent extra "anime"; setupCapa dereferences it at once, so the launching
     * intent must supply it.
     */
    public Anime anime;

    public TextView tituloTextView;
    public TextView anoTextView;
    public Button detalhesButton;
    public Button episodiosButton;
    public ImageButton backButton;
    public ProgressBar progressBar;
    /**
     * Overlay shown only while the floating menu is open, toggled by the menu listener installed
     * in setupFabMenu.
     */
    public FrameLayout blockLayout;

    public RecyclerView recyclerView;
    public ImageView backgroundAnime;

    public FloatingActionMenu fabMenu;
    public FloatingActionButton fabFavorito;
    public FloatingActionButton fabAndamento;
    public FloatingActionButton fabCompleto;
    public FloatingActionButton fabMaisTarde;

    public Response response;

    /**
     * Active tab, either "detalhesButton" or "episodiosButton"; written by selectedButton and read
     * by the verify callback to decide whether to reveal the menu.
     */
    public String selected;
    /**
     * Set true by the first verify reply whose status is OK and never reset; until then selecting
     * the details tab keeps the menu hidden.
     */
    public boolean carregou = false;

    public SharedPreferences sharedPrefs;
    public Typeface heroFont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anime);
        setup();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open floating menu, so a second press is needed to leave the
        // screen.
        if (fabMenu.isOpened())
            fabMenu.close(true);
        else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fade pair is applied on both resume and pause, so transitions into and out of this
        // screen fade.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar home arrow closes the screen, like the on-screen back button.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        return super.getSupportFragmentManager();
    }

    public void setup() {
        // Order matters: setupVariables binds the views and reads the extras that the later steps
        // use, and setupCapa selects the details tab, which sets selected before taskVerifyAnime's
        // callback reads it.
        setupVariables();
        setupCapa();
        setupTab();
        // Without a user the menu stays hidden and no verify, list or history calls are made.
        if (utilizador != null) {
            setupFabMenu();
            taskVerifyAnime();
            taskGerenciaHistorico();
        }
        else
            fabMenu.setVisibility(View.GONE);
    }

    public void setupVariables() {
        // Read here, before any background thread starts, so the threads later see these values.
        utilizador = (Usuario) getIntent().getSerializableExtra("utilizador");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerEpisodios);
        backgroundAnime = (ImageView) findViewById(R.id.imagem_anime_detalhes);
        tituloTextView = (TextView) findViewById(R.id.titulo_anime_detalhes);
        anoTextView = (TextView) findViewById(R.id.ano_anime_detalhes);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_anime);
        blockLayout = (FrameLayout) findViewById(R.id.blockAnime);
        detalhesButton = (Button) findViewById(R.id.detalhes_button);
        episodiosButton = (Button) findViewById(R.id.episodios_button);
        backButton = (ImageButton) findViewById(R.id.back_button_anime);
        fabMenu = (FloatingActionMenu) findViewById(R.id.fab_menu_anime);
        fabFavorito = (FloatingActionButton) findViewById(R.id.fab_favorito);
        fabAndamento = (FloatingActionButton) findViewById(R.id.fab_andamento);
        fabCompleto = (FloatingActionButton) findViewById(R.id.fab_completo);
        fabMaisTarde = (FloatingActionButton) findViewById(R.id.fab_mais_tarde);
        sharedPrefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        heroFont = Typeface.createFromAsset(getAssets(), "fonts/Hero.otf");

        detalhesButton.setTypeface(heroFont);
        episodiosButton.setTypeface(heroFont);
        tituloTextView.setTypeface(heroFont);

        anime = (Anime) getIntent().getSerializableExtra("anime");
        // Hidden without animation at start; it is revealed by a successful verify callback or by
        // choosing the details tab once carregou is true.
        fabMenu.hideMenuButton(false);
    }

    public void setupCapa() {
        // Image loading defaults to on when the preference was never stored.
        boolean downloadImagem = sharedPrefs.getBoolean("downloadImagemAnimes", true);

        tituloTextView.setText(anime.getNome());
        if (downloadImagem && anime.getImagem_bloco() != null) {
            // A null block image URL skips loading and keeps the layout's own image; otherwise the
            // cover is blurred with radius 2 before being placed behind the title.
            Picasso
                    .with(this)
                    .load(Uri.parse(anime.getImagem_bloco()))
                    .transform(new BlurTransformation(this, 2))
                    .into(backgroundAnime);
        }

        // A null or empty year hides the view entirely instead of leaving a blank line.
        if (anime.getAno() == null || anime.getAno().isEmpty())
            anoTextView.setVisibility(View.GONE);
        else
            anoTextView.setText(anime.getAno());

        backButton.setImageDrawable(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_arrow_left).color(getResources().getColor(R.color.white)).sizeDp(20));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Details is the initial tab; this also records selected before any server reply can
        // arrive.
        selectedButton(detalhesButton);
    }

    public void setupTab() {
        detalhesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedButton(detalhesButton);
            }
        });
        episodiosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedButton(episodiosButton);
            }
        });
    }

    /**
     * Compares by reference, so only the two tab buttons have an effect and any other button
     * changes nothing. Both branches pass the same container id and tag to Utils.replaceFragment,
     * the episodes fragment also receiving the user.
     */
    public void selectedButton(Button button) {
        if (button == detalhesButton) {
            selected = "detalhesButton";
            // The menu returns only after a verify succeeded, so going back to details before the
            // reply keeps it hidden.
            if (carregou)
                fabMenu.showMenuButton(true);
            detalhesButton.setTextColor(getResources().getColor(R.color.colorAccent));
            episodiosButton.setTextColor(getResources().getColor(R.color.white));
            Utils.replaceFragment(R.id.anime_content, DetalhesAnimeFragment.newInstance(anime), getIntent().getExtras(), this, null, "ANIME_CONTENT_FRAGMENT");
        }
        else if (button == episodiosButton){
            selected = "episodiosButton";
            // The episodes tab always hides the menu, with animation.
            fabMenu.hideMenuButton(true);
            detalhesButton.setTextColor(getResources().getColor(R.color.white));
            episodiosButton.setTextColor(getResources().getColor(R.color.colorAccent));
            Utils.replaceFragment(R.id.anime_content, EpisodiosFragment.newInstance(utilizador, anime), getIntent().getExtras(), this, null, "ANIME_CONTENT_FRAGMENT");
        }
    }

    public void setupFabMenu() {
        // Installs the icon toggle animation first; the listeners below send the server list names
        // "Assistindo", "Completo" and "MaisTarde", while favorites use a separate call with no
        // type.
        fabMenuAnimation();
        fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                // The overlay covers the content while the menu is open and is removed when it
                // closes.
                if (opened)
                    blockLayout.setVisibility(View.VISIBLE);
                else
                    blockLayout.setVisibility(View.GONE);
            }
        });
        fabFavorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskGerenciaFavorito();
            }
        });
        fabAndamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskGerenciaAnime("Assistindo");
            }
        });
        fabCompleto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskGerenciaAnime("Completo");
            }
        });
        fabMaisTarde.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskGerenciaAnime("MaisTarde");
            }
        });

    }

    /**
     * The three list cases each rewrite all three list buttons, so when more than one flag is true
     * the last call wins: with watching and completed both true, "completo" runs after "andamento"
     * and only Completos shows as selected.
     */
    public void setupFab(boolean existeAssistindo, boolean existeCompleto, boolean existeMaisTarde, boolean isFavorito) {
        if (existeAssistindo)
            setFabSelected("andamento");
        if (existeCompleto)
            setFabSelected("completo");
        if (existeMaisTarde)
            setFabSelected("maisTarde");
        // No list membership resets all three list buttons to their add state.
        if (!existeAssistindo && !existeCompleto && !existeMaisTarde)
            setFabSelected("nenhum");
        // Favorite is applied separately because its cases touch only fabFavorito.
        if (isFavorito)
            setFabSelected("favorito");
        else
            setFabSelected("naoFavorito");
    }

    /**
     * A selected button gets accent fill, a remove icon and a "Remover" label; the others get
     * primary fill, an add icon and an "Adicionar" label. A string matching no case changes
     * nothing.
     */
    public void setFabSelected(String fab) {
        switch (fab) {
            case "andamento":
                fabAndamento.setColorNormal(getResources().getColor(R.color.colorAccent));
                fabAndamento.setColorPressed(getResources().getColor(R.color.colorAccentDark));
                fabAndamento.setColorRipple(getResources().getColor(R.color.colorAccentDark));
                fabAndamento.setLabelTextColor(getResources().getColor(R.color.colorAccent));
                fabAndamento.setImageDrawable(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_bookmark_remove).color(getResources().getColor(R.color.colorPrimary)).sizeDp(24));
                fabAndamento.setLabelText("Remover de 'Assistindo'");

                fabCompleto.setColorNormal(getResources().getColor(R.color.colorPrimary));
                fabCompleto.setColorPressed(getResources().getColor(R.color.colorPrimaryDark));
                fabCompleto.setColorRipple(getResources().getColor(R.color.colorPrimaryDark));
                fabCompleto.setLabelTextColor(getResources().getColor(R.color.white));
                fabCompleto.setImageDrawable(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_bookmark_check).color(getResources().getColor(R.color.colorAccent)).sizeDp(24));
                fabCompleto.setLabelText("Adicionar em 'Completos'");

                fabMaisTarde.setColorNormal(getResources().getColor(R.color.colorPrimary));
                fabMaisTarde.setColorPressed(getResources().getColor(R.color.colorPrimaryDark));
                fabMaisTarde.setColorRipple(getResources().getColor(R.color.colorPrimaryDark));
                fabMaisTarde.setLabelTextColor(getResources().getColor(R.color.white));
                fabMaisTarde.setImageDrawable(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_bookmark_plus_outline).color(getResources().getColor(R.color.colorAccent)).sizeDp(24));
                fabMaisTarde.setLabelText("Adicionar em 'Assistir mais tarde'");
                break;
            case "completo":
                fabAndamento.setColorNormal(getResources().getColor(R.color.colorPrimary));
                fabAndamento.setColorPressed(getResources().getColor(R.color.colorPrimaryDark));
                fabAndamento.setColorRipple(getResources().getColor(R.color.colorPrimaryDark));
                fabAndamento.setLabelTextColor(getResources().getColor(R.color.white));
                fabAndamento.setImageDrawable(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_bookmark_plus).color(getResources().getColor(R.color.colorAccent)).sizeDp(24));
                fabAndamento.setLabelText("Adicionar em 'Assistindo'");


                fabCompleto.setColorNormal(getResources().getColor(R.color.colorAccent));
                fabCompleto.setColorPressed(getResources().getColor(R.color.colorAccentDark));
                fabCompleto.setColorRipple(getResources().getColor(R.color.colorAccentDark));
                fabCompleto.setLabelTextColor(getResources().getColor(R.color.colorAccent));
                fabCompleto.setImageDrawable(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_bookmark_remove).color(getResources().getColor(R.color.colorPrimary)).sizeDp(24));
                fabCompleto.setLabelText("Remover de 'Completos'");

                fabMaisTarde.setColorNormal(getResources().getColor(R.color.colorPrimary));
                fabMaisTarde.setColorPressed(getResources().getColor(R.color.colorPrimaryDark));
                fabMaisTarde.setColorRipple(getResources().getColor(R.color.colorPrimaryDark));
                fabMaisTarde.setLabelTextColor(getResources().getColor(R.color.white));
                fabMaisTarde.setImageDrawable(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_bookmark_plus_outline).color(getResources().getColor(R.color.colorAccent)).sizeDp(24));
                fabMaisTarde.setLabelText("Adicionar em 'Assistir mais tarde'");
                break;
            case "maisTarde":
                fabAndamento.setColorNormal(getResources().getColor(R.color.colorPrimary));
                fabAndamento.setColorPressed(getResources().getColor(R.color.colorPrimaryDark));
                fabAndamento.setColorRipple(getResources().getColor(R.color.colorPrimaryDark));
                fabAndamento.setLabelTextColor(getResources().getColor(R.color.white));
                fabAndamento.setImageDrawable(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_bookmark_plus).color(getResources().getColor(R.color.colorAccent)).sizeDp(24));
                fabAndamento.setLabelText("Adicionar em 'Assistindo'");

                fabCompleto.setColorNormal(getResources().getColor(R.color.colorPrimary));
                fabCompleto.setColorPressed(getResources().getColor(R.color.colorPrimaryDark));
                fabCompleto.setColorRipple(getResources().getColor(R.color.colorPrimaryDark));
                fabCompleto.setLabelTextColor(getResources().getColor(R.color.white));
                fabCompleto.setImageDrawable(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_bookmark_check).color(getResources().getColor(R.color.colorAccent)).sizeDp(24));
                fabCompleto.setLabelText("Adicionar em 'Completos'");

                fabMaisTarde.setColorNormal(getResources().getColor(R.color.colorAccent));
                fabMaisTarde.setColorPressed(getResources().getColor(R.color.colorAccentDark));
                fabMaisTarde.setColorRipple(getResources().getColor(R.color.colorAccentDark));
                fabMaisTarde.setLabelTextColor(getResources().getColor(R.color.colorAccent));
                fabMaisTarde.setImageDrawable(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_bookmark_remove).color(getResources().getColor(R.color.colorPrimary)).sizeDp(24));
                fabMaisTarde.setLabelText("Remover de 'Assistir mais tarde'");
                break;
            // Same styling as the other list cases, with no button marked selected.
            case "nenhum":
                fabAndamento.setColorNormal(getResources().getColor(R.color.colorPrimary));
                fabAndamento.setColorPressed(getResources().getColor(R.color.colorPrimaryDark));
                fabAndamento.setColorRipple(getResources().getColor(R.color.colorPrimaryDark));
                fabAndamento.setLabelTextColor(getResources().getColor(R.color.white));
                fabAndamento.setImageDrawable(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_bookmark_plus).color(getResources().getColor(R.color.colorAccent)).sizeDp(24));
                fabAndamento.setLabelText("Adicionar em 'Assistindo'");

                fabCompleto.setColorNormal(getResources().getColor(R.color.colorPrimary));
                fabCompleto.setColorPressed(getResources().getColor(R.color.colorPrimaryDark));
                fabCompleto.setColorRipple(getResources().getColor(R.color.colorPrimaryDark));
                fabCompleto.setLabelTextColor(getResources().getColor(R.color.white));
                fabCompleto.setImageDrawable(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_bookmark_check).color(getResources().getColor(R.color.colorAccent)).sizeDp(24));
                fabCompleto.setLabelText("Adicionar em 'Completos'");

                fabMaisTarde.setColorNormal(getResources().getColor(R.color.colorPrimary));
                fabMaisTarde.setColorPressed(getResources().getColor(R.color.colorPrimaryDark));
                fabMaisTarde.setColorRipple(getResources().getColor(R.color.colorPrimaryDark));
                fabMaisTarde.setLabelTextColor(getResources().getColor(R.color.white));
                fabMaisTarde.setImageDrawable(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_bookmark_plus_outline).color(getResources().getColor(R.color.colorAccent)).sizeDp(24));
                fabMaisTarde.setLabelText("Adicionar em 'Assistir mais tarde'");
                break;
            // Favorite states touch only fabFavorito, leaving the list buttons as the list cases
            // left them.
            case "favorito":
                fabFavorito.setColorNormal(getResources().getColor(R.color.colorAccent));
                fabFavorito.setColorPressed(getResources().getColor(R.color.colorAccentDark));
                fabFavorito.setColorRipple(getResources().getColor(R.color.colorAccentDark));
                fabFavorito.setLabelTextColor(getResources().getColor(R.color.colorAccent));
                fabFavorito.setImageDrawable(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_star).color(getResources().getColor(R.color.colorPrimary)).sizeDp(24));
                fabFavorito.setLabelText("Remover de 'Favoritos'");
                break;
            case "naoFavorito":
                fabFavorito.setColorNormal(getResources().getColor(R.color.colorPrimary));
                fabFavorito.setColorPressed(getResources().getColor(R.color.colorPrimaryDark));
                fabFavorito.setColorRipple(getResources().getColor(R.color.colorPrimaryDark));
                fabFavorito.setLabelTextColor(getResources().getColor(R.color.white));
                fabFavorito.setImageDrawable(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_star_outline).color(getResources().getColor(R.color.colorAccent)).sizeDp(24));
                fabFavorito.setLabelText("Adicionar em 'Favoritos'");
                break;
        }
    }

    /**
     * Builds the menu icon toggle: scale from 1.0 down to 0.2 over 50 ms, then back up over 150
     * ms.
     */
    private void fabMenuAnimation(){
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        // The icon is swapped as scale-in begins, while it is smallest; the image is picked from
        // isOpened() at that moment.
        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                fabMenu.getMenuIconView().setImageResource(fabMenu.isOpened()
                        ? R.drawable.plus_icon : R.drawable.close_icon);
            }
        });

        set.play(scaleOutX).with(scaleOutY);
        // Scale-in starts after scale-out ends, with X and Y paired in each phase.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        // An overshoot tension of 2 makes the icon grow briefly past full size before settling.
        set.setInterpolator(new OvershootInterpolator(2));

        // Handed to the menu as its icon toggle animation, replacing whatever it had.
        fabMenu.setIconToggleAnimatorSet(set);
    }

    /**
     * Asks the server which lists hold this anime and whether it is a favorite, then updates the
     * menu on the UI thread. Its callback also hides the progress bar, which is how the list and
     * favorite calls end their loading state.
     */
    public void taskVerifyAnime() {
        Thread task = new Thread() {
            public void run() {
                super.run();
                // Runs off the UI thread because it calls the server; the user id is sent as a
                // string.
                final Response response = UsuarioService.verifyAnime(String.valueOf(utilizador.getId()), anime.getId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hidden whatever the reply, even before a retry; the retry does not show
                        // it again.
                        progressBar.setVisibility(View.GONE);
                        // A null reply retries at once with no delay or count limit; any non-null
                        // reply goes on to the status check.
                        if (response != null) {
                            // A failed check shows no menu: its flags would all read false, and a
                            // tap would then toggle the anime out of a list it is in.
                            if (!"OK".equals(response.getStatus()))
                                return;
                            carregou = true;
                            // The menu is revealed only when the details tab is active; on the
                            // episodes tab it stays hidden until details is chosen again, which
                            // then checks carregou.
                            if (!selected.equals("episodiosButton"))
                                fabMenu.showMenuButton(true);
                            setupFab(response.isVerifyAssistindo(), response.isVerifyCompleto(), response.isVerifyMaisTarde(), response.isVerifyFavorito());
                        }
                        else
                            taskVerifyAnime();
                    }
                });
            }
        };
        task.start();
    }

    /**
     * Asks the server to change this anime's membership in the list named by tipo, then
     * re-verifies to redraw the menu from the stored state. The progress bar shown here is hidden
     * by that verify callback.
     */
    public void taskGerenciaAnime(final String tipo) {
        progressBar.setVisibility(View.VISIBLE);

        Thread task = new Thread() {
            public void run() {
                super.run();
                final Response response = UsuarioService.gerenciaAnime(String.valueOf(utilizador.getId()), anime.getId(), tipo);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply's contents are not inspected: any non-null reply triggers a
                        // fresh verify, and null repeats the same request immediately.
                        if (response != null) {
                            taskVerifyAnime();
                        }
                        else
                            taskGerenciaAnime(tipo);
                    }
                });
            }
        };
        task.start();
    }

    /**
     * Same flow as taskGerenciaAnime, but for the favorite flag, with the same retry on a null
     * reply.
     */
    public void taskGerenciaFavorito() {
        progressBar.setVisibility(View.VISIBLE);

        Thread task = new Thread() {
            public void run() {
                super.run();
                final Response response = UsuarioService.gerenciaFavorito(String.valueOf(utilizador.getId()), anime.getId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            taskVerifyAnime();
                        }
                        else
                            taskGerenciaFavorito();
                    }
                });
            }
        };
        task.start();
    }

    /**
     * Records a history entry for this anime in the background; the reply is ignored, with no
     * retry and no UI update.
     */
    public void taskGerenciaHistorico() {

        Thread task = new Thread() {
            public void run() {
                super.run();
                UsuarioService.gerenciaHistorico(String.valueOf(utilizador.getId()), anime.getId());
            }
        };
        task.start();
    }


}
