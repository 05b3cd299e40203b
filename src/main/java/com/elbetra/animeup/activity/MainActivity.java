/*
 * Sets up the main screen: a tab pager of fragments, a floating filter menu that is shown only
 * while tab 4 is selected, and a filter panel that opens and closes with a circular clip
 * animation. onCreate runs setupVariables, then setupTabs, then setupFab; the later two use the
 * views and fields bound by the first, so that order must stay. Other code reaches this screen
 * through the static instance and its public fields. Settings live in the private "prefs" store,
 * which holds the default column count and the flag for whether the anime tab has been opened. The
 * back button closes these layers one at a time: first the filter panel, then the open menu, then
 * the activity.
 */
package com.elbetra.animeup.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.mikepenz.iconics.context.IconicsLayoutInflater;
import com.elbetra.animeup.R;
import com.elbetra.animeup.adapter.TabAdapter;
import com.elbetra.animeup.fragment.FiltroFragment;
import com.elbetra.animeup.model.Anime;
import com.elbetra.animeup.model.Episodio;
import com.elbetra.animeup.model.Response;
import com.elbetra.animeup.model.Usuario;
import com.elbetra.animeup.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    public ViewPager pagerAnimes;
    public Response response;
    public List<Episodio> novos;
    public List<Anime> animes;
    public SharedPreferences sharedPrefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Static, so one value is shared by every instance of this class. setupVariables reloads it
     * from "colunasPadrao" on each creation and falls back to 3 when the key is absent.
     */
    public static int colunas = 3;
    public Usuario utilizador;

    public TabLayout tabLayout;
    public TabAdapter tabAdapter;

    public Typeface heroFont;
    public TextView titleApp;

    public FloatingActionMenu fabMenu;
    public FloatingActionButton fabPopulares;
    public FloatingActionButton fabCategorias;
    public FloatingActionButton fabAZ;
    public FloatingActionButton fabAno;
    public FrameLayout filtroFragmentContent;

    public FrameLayout blockLayout;

    /**
     * Loaded once in setupVariables. The tab listener writes only the preference, so this field
     * keeps the value it was loaded with until the next setupVariables call.
     */
    public boolean animesOk = false;

    /**
     * Set at the end of onCreate and not cleared in this class. It is null until the first
     * onCreate finishes and afterwards holds the most recently created activity.
     */
    private static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The factory has to be installed before super.onCreate and setContentView. If it were
        // installed later, AppCompat would already have set its own factory and the layout would
        // be inflated without it. The AppCompat delegate is passed in so that AppCompat's view
        // handling goes through this factory.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setup();
        // Runs after setup, so any call to getInstance made during setup still gets the previous
        // instance, or null.
        setInstance(this);
    }

    public static void setInstance(MainActivity instance) {
        MainActivity.instance = instance;
    }

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    public void onBackPressed() {
        // Each back press undoes only one layer. With both the panel and the menu open, the first
        // press hides the panel and the second closes the menu.
        if (filtroFragmentContent.getVisibility() == View.VISIBLE) hideFiltroContent();
        else if (fabMenu.isOpened()) fabMenu.close(true);
        else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same fade pair is used on resume and on pause, so the screen fades both when it is
        // entered and when it is left.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void setup() {
        // Order matters: setupTabs and setupFab dereference the views and the editor that
        // setupVariables assigns.
        setupVariables();
        setupTabs();
        setupFab();
    }

    public void setupVariables() {
        // Stays null when the launching intent has no "utilizador" extra. The value is passed on
        // to TabAdapter unchanged.
        utilizador = (Usuario) getIntent().getSerializableExtra("utilizador");

        blockLayout = (FrameLayout) findViewById(R.id.blockMain);

        pagerAnimes = (ViewPager) findViewById(R.id.pagerAnimes);
        tabLayout = (TabLayout) findViewById(R.id.tabMenu);
        filtroFragmentContent = (FrameLayout) findViewById(R.id.filtro_fragment);
        titleApp = (TextView) findViewById(R.id.titleAppMain);

        fabMenu = (FloatingActionMenu) findViewById(R.id.fab_menu);
        fabPopulares = (FloatingActionButton) findViewById(R.id.fab_populares);
        fabAZ = (FloatingActionButton) findViewById(R.id.fab_az);
        fabCategorias = (FloatingActionButton) findViewById(R.id.fab_categorias);
        fabAno = (FloatingActionButton) findViewById(R.id.fab_ano);

        sharedPrefs = getSharedPreferences("prefs", MODE_PRIVATE);
        // A single editor is created here and reused. The tab listener commits with apply(), which
        // writes to disk asynchronously.
        prefsEditor = sharedPrefs.edit();
        heroFont = Typeface.createFromAsset(getAssets(), "fonts/Hero.otf");
        colunas = sharedPrefs.getInt("colunasPadrao", 3);
        animesOk = sharedPrefs.getBoolean("animesOk", false);
        // Both lists start empty on every creation. Nothing in this class fills them.
        novos = new ArrayList<>();
        animes = new ArrayList<>();

        titleApp.setTypeface(heroFont);
    }

    public void setupTabs() {

        // Gets the same user object read from the intent, possibly null.
        tabAdapter = new TabAdapter(getSupportFragmentManager(), this, utilizador);
        pagerAnimes.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(pagerAnimes);

        // setupWithViewPager has just rebuilt the tabs from the adapter, so the custom views must
        // be attached after it; tabs it rebuilds later would lose them. Every index below
        // getTabCount exists, so getTabAt does not return null here.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(tabAdapter.getTabView(i));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each position sets the toolbar title: 0 is Feed, 1 Pesquisa, 2 Anime Rise, 3
                // Lançamentos and 4 Animes. The recyclerView null checks cover fragments whose
                // views have not been created yet, so selecting such a tab skips the scroll rather
                // than failing. Any other position changes nothing.
                int position = tab.getPosition();
                switch (position) {
                    case 0:
                        if (tabAdapter.postsFragment.recyclerView != null) tabAdapter.postsFragment.recyclerView.scrollToPosition(0);
                        titleApp.setText("Feed");
                        break;
                    case 1:
                        titleApp.setText("Pesquisa");
                        break;
                    case 2:
                        titleApp.setText("Anime Rise");
                        break;
                    case 3:
                        titleApp.setText("Lançamentos");
                        if (tabAdapter.novosFragment.recyclerView != null) tabAdapter.novosFragment.recyclerView.scrollToPosition(0);
                        break;
                    case 4:
                        titleApp.setText("Animes");
                        // The preference is written only the first time, but the field is not
                        // updated. While this activity lives, each later visit to tab 4 writes the
                        // same true value again.
                        if (!animesOk) prefsEditor.putBoolean("animesOk", true).apply();
                        if (tabAdapter.animesFragment.recyclerView != null) tabAdapter.animesFragment.recyclerView.scrollToPosition(0);
                        // Tab 4 is the only place the menu button appears. onTabUnselected hides
                        // it again, and setupFab hides it at start-up.
                        fabMenu.showMenuButton(true);
                        break;
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Only leaving tab 4 has an effect: it hides the menu button, with animation.
                int position = tab.getPosition();
                switch (position) {
                    case 4:
                        fabMenu.hideMenuButton(true);
                        break;
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //definir a tab 2 como padrão
        tabLayout.getTabAt(2).select();
    }

    public void setupFab() {
        // Installs the icon animation first, then hides the button without animation so the menu
        // does not flash on screen before tab 4 is chosen.
        fabMenuAnimation();
        fabMenu.hideMenuButton(false);

        fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                // blockMain is made visible for exactly as long as the menu is open. GONE also
                // removes it from layout while the menu is closed.
                if (opened == true) blockLayout.setVisibility(View.VISIBLE);
                else blockLayout.setVisibility(View.GONE);
            }
        });

        fabPopulares.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Of the four buttons, only this one closes the menu itself. The other three leave
                // the menu open behind the revealed panel, and the back button closes it after the
                // panel is hidden.
                tabAdapter.animesFragment.taskPopulares(0);
                fabMenu.close(true);
            }
        });

        fabCategorias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Puts a new FiltroFragment in mode "categoria" into the panel container, tagged
                // "FILTRO_FRAGMENT", and then animates the panel in. "az" and "ano" below follow
                // the same pattern.
                Utils.replaceFragment(R.id.filtro_fragment, FiltroFragment.newInstance("categoria"), null, MainActivity.this, null, "FILTRO_FRAGMENT");
                revealFiltroContent();
            }
        });

        fabAZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.replaceFragment(R.id.filtro_fragment, FiltroFragment.newInstance("az"), null, MainActivity.this, null, "FILTRO_FRAGMENT");
                revealFiltroContent();
            }
        });

        fabAno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.replaceFragment(R.id.filtro_fragment, FiltroFragment.newInstance("ano"), null, MainActivity.this, null, "FILTRO_FRAGMENT");
                revealFiltroContent();
            }
        });

    }

    /**
     * Highlights one filter button with the accent colours and its "_selected" icon, and resets
     * the other three to the primary colours, plain icons and white labels. A string that matches
     * none of the four cases leaves all buttons unchanged, and a null argument throws, because a
     * switch on a String dereferences it.
     */
    public void setFabSelected(String fab) {
        switch (fab) {
            case "populares":
                fabPopulares.setColorNormal(getResources().getColor(R.color.colorAccent));
                fabPopulares.setColorPressed(getResources().getColor(R.color.colorAccentDark));
                fabPopulares.setColorRipple(getResources().getColor(R.color.colorAccentDark));
                fabPopulares.setImageDrawable(getResources().getDrawable(R.drawable.popular_icon_selected));
                fabPopulares.setLabelTextColor(getResources().getColor(R.color.colorAccent));

                fabCategorias.setColorNormal(getResources().getColor(R.color.colorPrimary));
                fabCategorias.setColorPressed(getResources().getColor(R.color.colorPrimaryDark));
                fabCategorias.setColorRipple(getResources().getColor(R.color.colorPrimaryDark));
                fabCategorias.setImageDrawable(getResources().getDrawable(R.drawable.categoria_icon));
                fabCategorias.setLabelTextColor(getResources().getColor(R.color.white));

                fabAZ.setColorNormal(getResources().getColor(R.color.colorPrimary));
                fabAZ.setColorPressed(getResources().getColor(R.color.colorPrimaryDark));
                fabAZ.setColorRipple(getResources().getColor(R.color.colorPrimaryDark));
                fabAZ.setImageDrawable(getResources().getDrawable(R.drawable.az_icon));
                fabAZ.setLabelTextColor(getResources().getColor(R.color.white));

                fabAno.setColorNormal(getResources().getColor(R.color.colorPrimary));
                fabAno.setColorPressed(getResources().getColor(R.color.colorPrimaryDark));
                fabAno.setColorRipple(getResources().getColor(R.color.colorPrimaryDark));
                fabAno.setImageDrawable(getResources().getDrawable(R.drawable.ano_icon));
                fabAno.setLabelTextColor(getResources().getColor(R.color.white));
                break;

            case "categorias":
                fabPopulares.setColorNormal(getResources().getColor(R.color.colorPrimary));
                fabPopulares.setColorPressed(getResources().getColor(R.color.colorPrimaryDark));
                fabPopulares.setColorRipple(getResources().getColor(R.color.colorPrimaryDark));
                fabPopulares.setImageDrawable(getResources().getDrawable(R.drawable.popular_icon));
                fabPopulares.setLabelTextColor(getResources().getColor(R.color.white));

                fabCategorias.setColorNormal(getResources().getColor(R.color.colorAccent));
                fabCategorias.setColorPressed(getResources().getColor(R.color.colorAccentDark));
                fabCategorias.setColorRipple(getResources().getColor(R.color.colorAccentDark));
                fabCategorias.setImageDrawable(getResources().getDrawable(R.drawable.categoria_icon_selected));
                fabCategorias.setLabelTextColor(getResources().getColor(R.color.colorAccent));

                fabAZ.setColorNormal(getResources().getColor(R.color.colorPrimary));
                fabAZ.setColorPressed(getResources().getColor(R.color.colorPrimaryDark));
                fabAZ.setColorRipple(getResources().getColor(R.color.colorPrimaryDark));
                fabAZ.setImageDrawable(getResources().getDrawable(R.drawable.az_icon));
                fabAZ.setLabelTextColor(getResources().getColor(R.color.white));

                fabAno.setColorNormal(getResources().getColor(R.color.colorPrimary));
                fabAno.setColorPressed(getResources().getColor(R.color.colorPrimaryDark));
                fabAno.setColorRipple(getResources().getColor(R.color.colorPrimaryDark));
                fabAno.setImageDrawable(getResources().getDrawable(R.drawable.ano_icon));
                fabAno.setLabelTextColor(getResources().getColor(R.color.white));
                break;

            case "az":
                fabPopulares.setColorNormal(getResources().getColor(R.color.colorPrimary));
                fabPopulares.setColorPressed(getResources().getColor(R.color.colorPrimaryDark));
                fabPopulares.setColorRipple(getResources().getColor(R.color.colorPrimaryDark));
                fabPopulares.setImageDrawable(getResources().getDrawable(R.drawable.popular_icon));
                fabPopulares.setLabelTextColor(getResources().getColor(R.color.white));

                fabCategorias.setColorNormal(getResources().getColor(R.color.colorPrimary));
                fabCategorias.setColorPressed(getResources().getColor(R.color.colorPrimaryDark));
                fabCategorias.setColorRipple(getResources().getColor(R.color.colorPrimaryDark));
                fabCategorias.setImageDrawable(getResources().getDrawable(R.drawable.categoria_icon));
                fabCategorias.setLabelTextColor(getResources().getColor(R.color.white));

                fabAZ.setColorNormal(getResources().getColor(R.color.colorAccent));
                fabAZ.setColorPressed(getResources().getColor(R.color.colorAccentDark));
                fabAZ.setColorRipple(getResources().getColor(R.color.colorAccentDark));
                fabAZ.setImageDrawable(getResources().getDrawable(R.drawable.az_icon_selected));
                fabAZ.setLabelTextColor(getResources().getColor(R.color.colorAccent));

                fabAno.setColorNormal(getResources().getColor(R.color.colorPrimary));
                fabAno.setColorPressed(getResources().getColor(R.color.colorPrimaryDark));
                fabAno.setColorRipple(getResources().getColor(R.color.colorPrimaryDark));
                fabAno.setImageDrawable(getResources().getDrawable(R.drawable.ano_icon));
                fabAno.setLabelTextColor(getResources().getColor(R.color.white));

                break;

            case "ano":
                fabPopulares.setColorNormal(getResources().getColor(R.color.colorPrimary));
                fabPopulares.setColorPressed(getResources().getColor(R.color.colorPrimaryDark));
                fabPopulares.setColorRipple(getResources().getColor(R.color.colorPrimaryDark));
                fabPopulares.setImageDrawable(getResources().getDrawable(R.drawable.popular_icon));
                fabPopulares.setLabelTextColor(getResources().getColor(R.color.white));

                fabCategorias.setColorNormal(getResources().getColor(R.color.colorPrimary));
                fabCategorias.setColorPressed(getResources().getColor(R.color.colorPrimaryDark));
                fabCategorias.setColorRipple(getResources().getColor(R.color.colorPrimaryDark));
                fabCategorias.setImageDrawable(getResources().getDrawable(R.drawable.categoria_icon));
                fabCategorias.setLabelTextColor(getResources().getColor(R.color.white));

                fabAZ.setColorNormal(getResources().getColor(R.color.colorPrimary));
                fabAZ.setColorPressed(getResources().getColor(R.color.colorPrimaryDark));
                fabAZ.setColorRipple(getResources().getColor(R.color.colorPrimaryDark));
                fabAZ.setImageDrawable(getResources().getDrawable(R.drawable.az_icon));
                fabAZ.setLabelTextColor(getResources().getColor(R.color.white));

                fabAno.setColorNormal(getResources().getColor(R.color.colorAccent));
                fabAno.setColorPressed(getResources().getColor(R.color.colorAccentDark));
                fabAno.setColorRipple(getResources().getColor(R.color.colorAccentDark));
                fabAno.setImageDrawable(getResources().getDrawable(R.drawable.ano_icon_selected));
                fabAno.setLabelTextColor(getResources().getColor(R.color.colorAccent));
                break;
        }
    }

    /**
     * The circle grows from the point (getRight, getBottom). Those are parent coordinates, so the
     * point is the panel's own bottom-right corner only when the panel sits at its parent's
     * origin. createCircularReveal needs API 21 or higher.
     */
    public void revealFiltroContent() {
        // get the center for the clipping circle
        int cx = filtroFragmentContent.getRight();

        // Example: a 1080×1920 panel gives finalRadius = max(2160, 3840) = 3840. That is well
        // beyond the 2203 px diagonal, so the whole panel is uncovered before the animation ends.
        int cy = filtroFragmentContent.getBottom();

        // get the final radius for the clipping circle
        int finalRadius = Math.max(filtroFragmentContent.getWidth() * 2, filtroFragmentContent.getHeight() * 2);

        // create the animator for this view (the start radius is zero)
        Animator anim = ViewAnimationUtils.createCircularReveal(filtroFragmentContent, cx, cy, 0, finalRadius);

        // make the view visible and start the animation
        filtroFragmentContent.setVisibility(View.VISIBLE);

        // Reveal takes 500 ms and hide takes 400 ms. The panel is made visible before start() so
        // that the growing clip has something to draw.
        anim.setDuration(500);
        anim.start();
    }

    /**
     * Shrinks the panel into its bottom-right corner. The start radius is twice the larger side,
     * as in revealFiltroContent, so the circle covers the far corner at the start.
     */
    public void hideFiltroContent() {
        // get the center for the clipping circle
        int cx = filtroFragmentContent.getRight();
        // Uses the same corner and radius formula as the reveal, so the two animations mirror each
        // other.
        int cy = filtroFragmentContent.getBottom();

        // get the initial radius for the clipping circle
        int initialRadius = Math.max(filtroFragmentContent.getWidth() * 2, filtroFragmentContent.getHeight() * 2);

        // create the animation (the final radius is zero)
        Animator anim = ViewAnimationUtils.createCircularReveal(filtroFragmentContent, cx, cy, initialRadius, 0);

        // make the view invisible when the animation is done
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The panel becomes GONE only when the shrink ends, so it stays VISIBLE while it
                // animates. A second back press within those 400 ms therefore starts another hide
                // instead of closing the menu.
                filtroFragmentContent.setVisibility(View.GONE);
            }
        });

        anim.setDuration(400);
        // start the animation
        anim.start();
    }

    /**
     * Builds the menu icon's toggle effect: the icon shrinks from full size to 0.2 in 50 ms, is
     * swapped, then grows back to full size in 150 ms, for about 200 ms in total.
     */
    private void fabMenuAnimation() {
        // Set up the animation.
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        scaleInX.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The icon is chosen from fabMenu.isOpened() at the moment the scale-in begins:
                // filter_icon when it reports true and close_icon otherwise. The swap therefore
                // happens while the icon is at its smallest.
                fabMenu.getMenuIconView().setImageResource(fabMenu.isOpened()
                        ? R.drawable.filter_icon : R.drawable.close_icon);
            }
        });

        // Now set up the animation playing order.
        // First scale out, set the icon and scale in.
        set.play(scaleOutX).with(scaleOutY);
        // after(scaleOutX) starts the grow phase when scaleOutX ends. scaleOutY has the same 50 ms
        // duration, so both shrink animators have finished by then.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        // An interpolator set on the AnimatorSet applies to all four children. With tension 2 the
        // shrink briefly dips below 0.2 and the grow briefly exceeds 1.0 before each settles.
        set.setInterpolator(new OvershootInterpolator(2));

        // Finally assign this whole animation to the menu toggle.
        fabMenu.setIconToggleAnimatorSet(set);
    }

}
