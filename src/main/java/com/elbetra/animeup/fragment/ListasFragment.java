/*
 * Hosts a tabbed area with five icon buttons down the side, and swaps a child list fragment into a
 * content frame for whichever button is selected. onCreateView inflates the layout, and setup then
 * wires the views and listeners and opens the first tab by default. Each click goes through
 * selectedButton, which recolours all five icons and replaces the content under one shared tag.
 * The update and column-count methods look that tag up and forward the call only when the fragment
 * found is of the matching type and visible.
 */
package com.elbetra.animeup.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.elbetra.animeup.R;
import com.elbetra.animeup.model.Anime;
import com.elbetra.animeup.model.Usuario;
import com.elbetra.animeup.utils.Utils;

import java.util.List;

public class ListasFragment extends Fragment {

    // View
    public RelativeLayout rightBar;
    /**
     * Frame whose id R.id.content_listas_fragment is also the container handed to
     * Utils.replaceFragment, so every tab's fragment lands here.
     */
    public FrameLayout listasContentFragment;
    /**
     * selectedButton compares these by reference, so they must hold the exact instances found in
     * setupVariables for a branch to match.
     */
    public ImageButton andamentosButton, completosButton, maisTardeButton, favoritosButton, historicButton;

    // Model
    public Usuario utilizador;

    // Misc
    public SharedPreferences sharedPrefs;

    /**
     * Stores the user under the "utilizador" key, which setupVariables reads back. A fragment
     * built with the bare constructor has no arguments, so getArguments() returns null and
     * onCreateView fails.
     */
    public static ListasFragment newInstance(Usuario utilizador) {

        ListasFragment fragment = new ListasFragment();

        Bundle args = new Bundle();
        args.putSerializable("utilizador", utilizador);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View mView = inflater.inflate(R.layout.fragment_listas, container, false);

        setup(mView);

        return mView;
    }

    public void setup(View mView) {

        // Must run first: setupRightBar and selectedButton dereference the button fields that this
        // call fills in.
        setupVariables(mView);

        setupRightBar();

        // Opens the first tab on every view creation, so a rebuilt view always starts on that tab
        // rather than the last one chosen.
        selectedButton(andamentosButton);
    }

    public void setupVariables(View mView) {

        // Cast back to Usuario; the same object is then passed to each tab's newInstance.
        utilizador = (Usuario) getArguments().getSerializable("utilizador");

        rightBar = (RelativeLayout) mView.findViewById(R.id.listas_right_bar);
        listasContentFragment = (FrameLayout) mView.findViewById(R.id.content_listas_fragment);

        andamentosButton = (ImageButton) mView.findViewById(R.id.andamentos_button);
        completosButton = (ImageButton) mView.findViewById(R.id.completos_button);
        maisTardeButton = (ImageButton) mView.findViewById(R.id.mais_tarde_button);
        favoritosButton = (ImageButton) mView.findViewById(R.id.favoritos_button);
        historicButton = (ImageButton) mView.findViewById(R.id.historic_button);

        // Private "prefs" file, the same name the child list fragments read their settings from.
        sharedPrefs = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public void setupRightBar() {

        // Each of the five listeners only forwards its own button to selectedButton, so all tab
        // logic lives in that one method.
        andamentosButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedButton(andamentosButton);
            }
        });

        completosButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedButton(completosButton);
            }
        });

        maisTardeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedButton(maisTardeButton);
            }
        });

        favoritosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedButton(favoritosButton);
            }
        });

        historicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedButton(historicButton);
            }
        });
    }

    /**
     * Chooses a branch by reference equality. A button that is none of the five, null included,
     * matches no branch, so nothing changes. Each branch redraws all five icons, not just two, so
     * the result does not depend on which tab was active before.
     */
    public void selectedButton(ImageButton selected_button) {

        if (selected_button == andamentosButton) {

            // Icon rule shared by every branch: the chosen button is tinted colorAccent and the
            // other four colorPrimaryDark, all at 18 dp. For example, on this branch bookmark is
            // accent and the other four are dark.
            andamentosButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_bookmark).color(getResources().getColor(R.color.colorAccent)).sizeDp(18));
            completosButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_bookmark_check).color(getResources().getColor(R.color.colorPrimaryDark)).sizeDp(18));
            maisTardeButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_bookmark_outline).color(getResources().getColor(R.color.colorPrimaryDark)).sizeDp(18));
            favoritosButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_star).color(getResources().getColor(R.color.colorPrimaryDark)).sizeDp(18));
            historicButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_history).color(getResources().getColor(R.color.colorPrimaryDark)).sizeDp(18));

            try {
                // A new AssistindoFragment is built on every selection, including a repeat tap on
                // the active tab. It is placed under "LISTAS_CONTENT_FRAGMENT", the tag every
                // update method searches for, along with the activity intent's extras and this
                // fragment.
                Utils.replaceFragment(R.id.content_listas_fragment, AssistindoFragment.newInstance(utilizador), getActivity().getIntent().getExtras(), null, this, "LISTAS_CONTENT_FRAGMENT");
            }
            catch (Exception e) {
                // Only logged. The icons have already switched, so a failed replace leaves the
                // highlighted tab out of step with the content shown.
                e.printStackTrace();
            }
        }
        else if (selected_button == completosButton) {

            andamentosButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_bookmark).color(getResources().getColor(R.color.colorPrimaryDark)).sizeDp(18));
            completosButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_bookmark_check).color(getResources().getColor(R.color.colorAccent)).sizeDp(18));
            maisTardeButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_bookmark_outline).color(getResources().getColor(R.color.colorPrimaryDark)).sizeDp(18));
            favoritosButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_star).color(getResources().getColor(R.color.colorPrimaryDark)).sizeDp(18));
            historicButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_history).color(getResources().getColor(R.color.colorPrimaryDark)).sizeDp(18));

            try {
                Utils.replaceFragment(R.id.content_listas_fragment, CompletosFragment.newInstance(utilizador), getActivity().getIntent().getExtras(), null, this, "LISTAS_CONTENT_FRAGMENT");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (selected_button == maisTardeButton) {

            andamentosButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_bookmark).color(getResources().getColor(R.color.colorPrimaryDark)).sizeDp(18));
            completosButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_bookmark_check).color(getResources().getColor(R.color.colorPrimaryDark)).sizeDp(18));
            maisTardeButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_bookmark_outline).color(getResources().getColor(R.color.colorAccent)).sizeDp(18));
            favoritosButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_star).color(getResources().getColor(R.color.colorPrimaryDark)).sizeDp(18));
            historicButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_history).color(getResources().getColor(R.color.colorPrimaryDark)).sizeDp(18));

            try {
                Utils.replaceFragment(R.id.content_listas_fragment, MaisTardeFragment.newInstance(utilizador), getActivity().getIntent().getExtras(), null, this, "LISTAS_CONTENT_FRAGMENT");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (selected_button == favoritosButton) {

            andamentosButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_bookmark).color(getResources().getColor(R.color.colorPrimaryDark)).sizeDp(18));
            completosButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_bookmark_check).color(getResources().getColor(R.color.colorPrimaryDark)).sizeDp(18));
            maisTardeButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_bookmark_outline).color(getResources().getColor(R.color.colorPrimaryDark)).sizeDp(18));
            favoritosButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_star).color(getResources().getColor(R.color.colorAccent)).sizeDp(18));
            historicButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_history).color(getResources().getColor(R.color.colorPrimaryDark)).sizeDp(18));

            try {
                Utils.replaceFragment(R.id.content_listas_fragment, FavoritosFragment.newInstance(utilizador), getActivity().getIntent().getExtras(), null, this, "LISTAS_CONTENT_FRAGMENT");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (selected_button == historicButton) {

            andamentosButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_bookmark).color(getResources().getColor(R.color.colorPrimaryDark)).sizeDp(18));
            completosButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_bookmark_check).color(getResources().getColor(R.color.colorPrimaryDark)).sizeDp(18));
            maisTardeButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_bookmark_outline).color(getResources().getColor(R.color.colorPrimaryDark)).sizeDp(18));
            favoritosButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_star).color(getResources().getColor(R.color.colorPrimaryDark)).sizeDp(18));
            historicButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_history).color(getResources().getColor(R.color.colorAccent)).sizeDp(18));

            try {
                Utils.replaceFragment(R.id.content_listas_fragment, HistoricoFragment.newInstance(utilizador), getActivity().getIntent().getExtras(), null, this, "LISTAS_CONTENT_FRAGMENT");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards a fresh list to the Assistindo tab when that tab is showing. The other four update
     * methods follow the same pattern for their own types.
     */
    public void updateAndamentos(List<Anime> andamentos) {

        try {

            // The lookup returns whatever fragment holds the shared tag. If it is, say, a
            // CompletosFragment, this cast throws ClassCastException, the empty catch absorbs it,
            // and the list is ignored. That cast is what limits each call to its own tab.
            AssistindoFragment assistindoFragment = (AssistindoFragment) getFragmentManager().findFragmentByTag("LISTAS_CONTENT_FRAGMENT");

            // A fragment that is found but hidden or detached gets nothing. The list is dropped,
            // not stored for later.
            if ((assistindoFragment != null) && (assistindoFragment.isVisible()))
                assistindoFragment.updateAndamentos(andamentos);
        } catch (Exception e) { }
    }

    public void updateCompletos(List<Anime> completos) {

        try {
            // Same tag lookup and cast filter as updateAndamentos, here for the Completos tab.
            CompletosFragment completosFragment = (CompletosFragment) getFragmentManager().findFragmentByTag("LISTAS_CONTENT_FRAGMENT");

            if ((completosFragment != null) && (completosFragment.isVisible()))
                completosFragment.updateCompletos(completos);
        } catch (Exception e) { }
    }

    public void updateMaisTarde(List<Anime> maisTarde) {

        try {
            // Same tag lookup and cast filter, for the Mais Tarde tab.
            MaisTardeFragment maisTardeFragment = (MaisTardeFragment) getFragmentManager().findFragmentByTag("LISTAS_CONTENT_FRAGMENT");

            if ((maisTardeFragment != null) && (maisTardeFragment.isVisible()))
                maisTardeFragment.updateMaisTarde(maisTarde);
        } catch (Exception e) { }
    }

    public void updateFavoritos(List<Anime> favoritos) {

        try {
            // Same tag lookup and cast filter, for the Favoritos tab.
            FavoritosFragment favoritosFragment = (FavoritosFragment) getFragmentManager().findFragmentByTag("LISTAS_CONTENT_FRAGMENT");

            if ((favoritosFragment != null) && (favoritosFragment.isVisible()))
                favoritosFragment.updateFavoritos(favoritos);
        } catch (Exception e) { }
    }

    public void updateHistorico(List<Anime> historico) {

        try {
            // Same tag lookup and cast filter, for the Historico tab.
            HistoricoFragment historicoFragment = (HistoricoFragment) getFragmentManager().findFragmentByTag("LISTAS_CONTENT_FRAGMENT");

            if ((historicoFragment != null) && (historicoFragment.isVisible()))
                historicoFragment.updateHistorico(historico);
        } catch (Exception e) { }
    }

    /**
     * Tries all five types in turn against the one tag. Since one fragment holds it, at most one
     * cast succeeds; the other four end in caught ClassCastExceptions.
     */
    public void changeVisualizacao(int colunas) {

        try {
            // This search uses getChildFragmentManager(), whereas the update methods above search
            // getFragmentManager().
            AssistindoFragment assistindoFragment = (AssistindoFragment) getChildFragmentManager().findFragmentByTag("LISTAS_CONTENT_FRAGMENT");

            if ((assistindoFragment != null) && (assistindoFragment.isVisible()))
                assistindoFragment.changeVisualizacao(colunas);
        } catch (Exception e) { }

        // Each attempt has its own try, so a failed cast above does not stop the later types from
        // being tried.
        try {

            CompletosFragment completosFragment = (CompletosFragment) getChildFragmentManager().findFragmentByTag("LISTAS_CONTENT_FRAGMENT");

            if ((completosFragment != null) && (completosFragment.isVisible()))
                completosFragment.changeVisualizacao(colunas);
        } catch (Exception e) { }

        try {
            MaisTardeFragment maisTardeFragment = (MaisTardeFragment) getChildFragmentManager().findFragmentByTag("LISTAS_CONTENT_FRAGMENT");

            if ((maisTardeFragment != null) && (maisTardeFragment.isVisible()))
                maisTardeFragment.changeVisualizacao(colunas);
        } catch (Exception e) { }

        try {
            FavoritosFragment favoritosFragment = (FavoritosFragment) getChildFragmentManager().findFragmentByTag("LISTAS_CONTENT_FRAGMENT");

            if ((favoritosFragment != null) && (favoritosFragment.isVisible()))
                favoritosFragment.changeVisualizacao(colunas);
        } catch (Exception e) { }

        try {
            HistoricoFragment historicoFragment = (HistoricoFragment) getChildFragmentManager().findFragmentByTag("LISTAS_CONTENT_FRAGMENT");

            if ((historicoFragment != null) && (historicoFragment.isVisible()))
                historicoFragment.changeVisualizacao(colunas);
        } catch (Exception e) { }
    }
}
