/*
 * Shows the anime on the user's watching list in a grid with a header.
 * UsuarioService.findAssistindoById fetches the list once per view creation on a worker thread.
 * The UI step picks one of three states: the grid when the status is "OK" with items, a
 * bookmark-icon empty panel when "OK" with none, or the failed panel for any other status; a null
 * response retries the fetch. updateAndamentos lets a caller replace the list directly, and
 * changeVisualizacao applies a new column count at once. Tapping an item fires a rank update and
 * opens AnimeActivity with the user and that anime.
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

public class AssistindoFragment extends Fragment {

    //CONSTRUTOR
    public static AssistindoFragment newInstance(Usuario usuario) {
        AssistindoFragment fragment = new AssistindoFragment();
        Bundle args = new Bundle();
        args.putSerializable("utilizador", usuario);
        fragment.setArguments(args);
        return fragment;
    }

    //BDD
    public Response response;
    public Usuario utilizador;
    /**
     * Replaced by the fetch on the worker thread and by updateAndamentos; the click handler
     * indexes whichever list it holds.
     */
    public List<Anime> animes;

    //SHARED PREFERENCES
    public SharedPreferences sharedPrefs;

    //VIEW
    public Typeface heroFont;
    public int colunas;
    public RecyclerView recyclerView;
    public TextView headerText;
    public GridLayoutManager layoutManager;
    public AnimeAdapter animeAdapter;
    public RecyclerViewHeader header;
    public ProgressBar progressBar;
    public LinearLayout failedView, emptyView;
    public ImageView emptyImage;
    /**
     * Set by each fetch result; setup reads it, so a rebuilt view shows the failed panel before
     * the new fetch answers.
     */
    public boolean failed = false;


    //LIFECYCLE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assistindo, container, false);
        // setup builds variables, recycler and empty panel in that order, then starts the fetch,
        // so every view exists before the worker posts back.
        setup(view);
        return view;
    }

    //SETUP UI
    public void setup(View view) {
        //1. SETUP VARIAVEIS
        setupVariables(view);

        //2. SETUP RECYCLER
        setupRecycler();

        //3. SETUP EMPTY VIEW
        setupEmpty();

        //4. ATUALIZAR VIEWS
        if (failed)
            failedView.setVisibility(View.VISIBLE);
        else
            failedView.setVisibility(View.GONE);

        //4. TASK FIND ASSISTINDO
        taskFindAssistindo();
    }

    /**
     * Must run first: setupRecycler reads sharedPrefs, colunas and animes, which are set here.
     */
    public void setupVariables(View view) {
        //1. INFLAR VIEWS
        utilizador = (Usuario) getArguments().getSerializable("utilizador");
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerAssistindo);
        header = (RecyclerViewHeader) view.findViewById(R.id.header_assistindo);
        failedView = (LinearLayout) view.findViewById(R.id.failed_assistindo);
        emptyView = (LinearLayout) view.findViewById(R.id.assistindo_vazio);
        emptyImage = (ImageView) view.findViewById(R.id.assistindo_imageView);
        headerText = (TextView) view.findViewById(R.id.header_assistindo_text);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_assistindo);

        //2. SETUP ALGUNS INTENS (LIST, COLUNAS, FONT...)
        animes = new ArrayList<>();
        sharedPrefs = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        heroFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Hero.otf");

        //3. UTILIZA FONT EM HEADER
        headerText.setTypeface(heroFont);

        //4. SETUP COLUNAS
        colunas = sharedPrefs.getInt("colunasPadrao", 3);
    }

    public void setupRecycler() {
        //1. SETUP VARIAVEIS DO RECYCLER (LAYOUT, ADAPTER)
        boolean downloadImagem = sharedPrefs.getBoolean("downloadImagemAnimes", true);
        layoutManager = new GridLayoutManager(getActivity(), colunas);
        animeAdapter = new AnimeAdapter(getActivity(), animes, colunas, downloadImagem);

        //2. IMPLEMENTAR ONCLICK
        animeAdapter.setOnItemClickListener(new AnimeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Bounds check against the current list, so a click on a position the list no
                // longer has is ignored.
                if (position >= 0 && position < animes.size()) {
                    //TASK UPDATE RANK
                    taskUpdateRank(String.valueOf(animes.get(position).getId()));

                    Intent intent = new Intent(getActivity(), AnimeActivity.class);
                    intent.putExtra("utilizador", utilizador);
                    intent.putExtra("anime", animes.get(position));
                    startActivity(intent);
                }
            }
        });

        //3. SETUP RECYCLER UI
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off for the grid; there is no scroll listener or paging on
        // this screen.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new SpacesItemAll(10));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(animeAdapter);

        //4. ATTACH HEADER
        header.attachTo(recyclerView);
    }

    public void setupEmpty() {
        IconicsDrawable emptyImagem = new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_bookmark).color(getResources().getColor(R.color.colorAccentDark)).sizeDp(128);
        emptyImage.setImageDrawable(emptyImagem);
        // Hidden until a fetch result or updateAndamentos shows an empty list.
        emptyView.setVisibility(View.GONE);
    }


    //ATUALIZA CONTEUDO RECYCLER
    public void updateAndamentos(List<Anime> novos) {
        // A null argument leaves everything unchanged. Otherwise the items are copied into a fresh
        // list that both the fragment and the adapter receive. The failed panel is not touched.
        if (novos != null) {
            //ATUALIZA A LISTA E ADAPTER
            animes = new ArrayList<>();

            if (novos.size() > 0) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                for (Anime a : novos)
                    animes.add(a);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

            animeAdapter.updateContent(animes);
        }
    }

    public void changeVisualizacao(int colunas) {
        this.colunas = colunas;
        //ATUALIZAR SPANCOUNT
        layoutManager = new GridLayoutManager(getActivity(), colunas);
        // New layout manager with the new span count, header re-attached after it, then the
        // adapter told of the count; unlike the listing screen, this takes effect immediately.
        recyclerView.setLayoutManager(layoutManager);
        header.attachTo(recyclerView);

        animeAdapter.changeVisualizacao(colunas);
    }


    //TASKS
    public void taskFindAssistindo() {
        progressBar.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                super.run();
                // response and animes are fields written here on the worker thread and read by the
                // posted UI step.
                response = UsuarioService.findAssistindoById(String.valueOf(utilizador.getId()));
                if (response != null)
                    animes = response.getAnimes();
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            if (response != null) {
                                // Comparing from the literal side also handles a null status,
                                // which counts as a failure.
                                if ("OK".equals(response.getStatus())) {
                                    failed = false;
                                    failedView.setVisibility(View.GONE);

                                    // animes is null when an "OK" response carries no list; that
                                    // case shows the empty panel like an empty list.
                                    if (animes != null && animes.size() > 0) {
                                        emptyView.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                        animeAdapter.updateContent(animes);
                                    } else {
                                        emptyView.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                } else {
                                    // Any status other than "OK" hides both the grid and the empty
                                    // panel behind the failed panel.
                                    failed = true;
                                    failedView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                // A null response starts the whole fetch again at once, with no
                                // limit or delay.
                                taskFindAssistindo();
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Runs in the background and nobody waits for it. The result is not kept.
     */
    public void taskUpdateRank(final String id) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                AnimeService.updateRank(id);
            }
        }.start();
    }
}
