/*
 * Shows the user's "mais tarde" anime list as a grid with a header, plus separate progress, empty
 * and failure views. On view creation, setup reads settings, builds the grid, then starts a
 * background load whose result is applied on the UI thread. The parent can push a new list through
 * updateMaisTarde or a new column count through changeVisualizacao. Tapping an item fires a rank
 * update on its own thread and opens AnimeActivity for that anime.
 */
package com.elbetra.animeup.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.elbetra.animeup.R;
import com.elbetra.animeup.activity.AnimeActivity;
import com.elbetra.animeup.adapter.AnimeAdapter;
import com.elbetra.animeup.model.Anime;
import com.elbetra.animeup.model.Response;
import com.elbetra.animeup.model.Usuario;
import com.elbetra.animeup.service.AnimeService;
import com.elbetra.animeup.service.UsuarioService;
import com.elbetra.animeup.utils.SpacesItemAll;

import java.util.ArrayList;
import java.util.List;

public class MaisTardeFragment extends Fragment {

    // View
    public LinearLayout failedView, emptyView;
    public ProgressBar progressBar;
    public TextView headerText;
    public RecyclerView recyclerView;
    public RecyclerViewHeader header;
    public ImageView emptyImage;

    // Adapter
    public AnimeAdapter animeAdapter;

    // RecyclerView
    public GridLayoutManager layoutManager;

    // Model
    public Usuario utilizador;
    /**
     * Shared by the adapter, the click listener and the background load. It is replaced wholesale
     * rather than edited, and the click listener reads the current field at click time.
     */
    public List<Anime> animes;
    /**
     * Written by the worker thread, then read by the runnable it posts to the UI thread.
     */
    public Response response;

    // Auxiliar
    public int colunas;
    /**
     * Kept on the instance, so it survives a view rebuild. setup uses it to show the failure view
     * right away while the new load runs.
     */
    public boolean failed = false;

    // Misc
    public SharedPreferences sharedPrefs;
    public Typeface heroFont;

    /**
     * Same argument scheme as the parent: the user travels under "utilizador" and setupVariables
     * requires it.
     */
    public static MaisTardeFragment newInstance(Usuario utilizador) {

        MaisTardeFragment fragment = new MaisTardeFragment();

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
        View mView = inflater.inflate(R.layout.fragment_mais_tarde, container, false);

        setup(mView);

        return mView;
    }

    public void setup(View mView) {

        setupVariables(mView);

        setupRecycler();

        setupEmpty();

        // Reflects the outcome of the last load made by this instance; it starts false.
        if (failed) failedView.setVisibility(View.VISIBLE);
        else failedView.setVisibility(View.GONE);

        // Every view creation triggers a fresh network load, even when the list was filled
        // earlier.
        taskFindMaisTarde();
    }

    public void setupVariables(View mView) {

        utilizador = (Usuario) getArguments().getSerializable("utilizador");

        recyclerView = (RecyclerView) mView.findViewById(R.id.recyclerMaisTarde);

        header = (RecyclerViewHeader) mView.findViewById(R.id.header_mais_tarde);

        failedView = (LinearLayout) mView.findViewById(R.id.failed_maisTarde);
        emptyView = (LinearLayout) mView.findViewById(R.id.mais_tarde_vazio);
        emptyImage = (ImageView) mView.findViewById(R.id.mais_tarde_imageView);
        headerText = (TextView) mView.findViewById(R.id.header_mais_tarde_text);
        progressBar = (ProgressBar) mView.findViewById(R.id.progressBar_mais_tarde);

        // Starts empty so the adapter built in setupRecycler has a non-null list before any data
        // arrives.
        animes = new ArrayList<>();

        sharedPrefs = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);

        heroFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Hero.otf");
        headerText.setTypeface(heroFont);

        // The column count is reloaded from prefs, 3 when unset, on each view creation. This
        // overrides any earlier changeVisualizacao value.
        colunas = sharedPrefs.getInt("colunasPadrao", 3);
    }

    public void setupRecycler() {

        // Defaults to true when unset, and the adapter receives it as its own flag.
        boolean imagemAnimes = sharedPrefs.getBoolean("downloadImagemAnimes", true);

        layoutManager = new GridLayoutManager(getActivity(), colunas);
        animeAdapter = new AnimeAdapter(getActivity(), animes, colunas, imagemAnimes);

        animeAdapter.setOnItemClickListener(new AnimeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // Ignores positions outside the current list, since animes may have been replaced
                // after the view was laid out.
                if ((position >= 0) && (position < animes.size())) {

                    // The rank request is sent before the activity starts and is not awaited.
                    taskUpdateRank(String.valueOf(animes.get(position).getId()));

                    Intent intent = new Intent(getActivity(), AnimeActivity.class);
                    intent.putExtra("utilizador", utilizador);
                    intent.putExtra("anime", animes.get(position));
                    startActivity(intent);
                }
            }
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new SpacesItemAll(10));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(animeAdapter);

        header.attachTo(recyclerView);
    }

    public void setupEmpty() {

        emptyImage.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_bookmark_outline).color(getResources().getColor(R.color.colorAccentDark)).sizeDp(128));

        emptyView.setVisibility(View.GONE);
    }

    /**
     * A null argument is ignored. Any non-null list, even an empty one, resets the contents.
     */
    public void updateMaisTarde(List<Anime> novos) {

        if (novos != null) {

            // The elements are copied into a new list, so later changes to the caller's list do
            // not reach the adapter. The copy is shallow, sharing the Anime objects.
            animes = new ArrayList<>();

            if (novos.size() > 0) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                for (Anime anime : novos)
                    animes.add(anime);
            }
            else {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

            // Called for the empty case too, so an empty list clears the old items from the
            // adapter.
            animeAdapter.updateContent(animes);
        }
    }

    /**
     * Replaces the layout manager, because GridLayoutManager's span count is given here at
     * construction. The new count also goes to the adapter.
     */
    public void changeVisualizacao(int colunas) {

        this.colunas = colunas;

        layoutManager = new GridLayoutManager(getActivity(), colunas);
        recyclerView.setLayoutManager(layoutManager);
        // The header is attached again after the layout manager swap so it sits over the new grid.
        header.attachTo(recyclerView);
        animeAdapter.changeVisualizacao(colunas);
    }

    public void taskFindMaisTarde() {

        progressBar.setVisibility(View.VISIBLE);

        Thread taskFindMaisTarde = new Thread() {
            @Override
            public void run() {
                super.run();

                // A blocking call made off the UI thread; a null result counts as no response.
                response = UsuarioService.findMais_TardeById(String.valueOf(utilizador.getId()));

                // The field is replaced only when a response arrived; it can still become null if
                // the response carries no list.
                if (response != null) animes = response.getAnimes();

                // A null activity means the fragment has been detached, so the result is dropped
                // and no retry is scheduled.
                final Activity activity = getActivity();
                if (activity != null)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progressBar.setVisibility(View.GONE);

                            if (response != null) {

                                // The literal comes first, so a null status counts as failure
                                // rather than throwing.
                                if ("OK".equals(response.getStatus())) {
                                    failed = false;
                                    failedView.setVisibility(View.GONE);

                                    // An OK response with a null or empty list shows the empty
                                    // view, not the failure view.
                                    if ((animes != null) && (animes.size() > 0)) {
                                        emptyView.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                        animeAdapter.updateContent(animes);

                                    } else {
                                        emptyView.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }

                                } else {
                                    // Sets the flag that setup consults on the next view creation.
                                    failed = true;
                                    failedView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.GONE);
                                }

                            }
                            // No response at all: try again
                            else taskFindMaisTarde();
                        }
                    });
            }
        };
        // A new thread is started for every load, including each retry after a null response.
        taskFindMaisTarde.start();
    }

    /**
     * Runs on its own thread; the result is not kept, so the list load's response stays its own.
     */
    public void taskUpdateRank(final String animeId) {

        Thread taskUpdateRank = new Thread() {
            @Override
            public void run() {
                super.run();

                // Only the id string is sent.
                AnimeService.updateRank(animeId);
            }
        };
        taskUpdateRank.start();
    }
}
