/*
 * Runs a live search screen with two tabs, one for anime titles and one for people, sharing one
 * search box and one RecyclerView. Each keystroke restarts a 500 ms timer, and only when typing
 * pauses does a background thread query AnimeService or UsuarioService. The result comes back to
 * the UI thread, which shows one of the list, empty, or failed panels. The shared `selected` tag
 * decides which service a query goes to and which results are kept. Switching tabs rebuilds the
 * adapter, layout manager and spacing decoration, so `setup` must run before any query can fire.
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
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.elbetra.animeup.R;
import com.elbetra.animeup.activity.AnimeActivity;
import com.elbetra.animeup.activity.PerfilActivity;
import com.elbetra.animeup.adapter.AnimeAdapter;
import com.elbetra.animeup.adapter.UsuarioAdapter;
import com.elbetra.animeup.model.Anime;
import com.elbetra.animeup.model.Response;
import com.elbetra.animeup.model.Usuario;
import com.elbetra.animeup.service.AnimeService;
import com.elbetra.animeup.service.UsuarioService;
import com.elbetra.animeup.utils.SpacesItemAll;
import com.elbetra.animeup.utils.SpacesItemBottom;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Must be created through newInstance, because setupVariables reads the "utilizador" argument
 * without checking that arguments exist.
 */
public class PesquisaFragment extends Fragment {

    /**
     * Passed unchanged to AnimeActivity or PerfilActivity when a result is tapped.
     */
    public Usuario utilizador;
    private Response response;
    /**
     * Holds either "animesButton" or "pessoasButton". It is null until the first selectedButton
     * call, and the timer task, the result handlers and changeVisualizacao all read it.
     */
    public String selected;

    public SearchView searchView;
    public Toolbar toolbar;
    public Button pesquisaAnimesButton;
    public Button pesquisaPessoasButton;
    public ImageView startImage;

    public RecyclerView recyclerView;
    public LinearLayout startView;
    public LinearLayout failedView;
    public LinearLayout emptyView;

    public AnimeAdapter animeAdapter;
    public UsuarioAdapter usuarioAdapter;
    public GridLayoutManager layoutManager;

    public SharedPreferences sharedPrefs;
    public Typeface heroFont;

    public ProgressBar progressBar;

    /**
     * Last accepted results per tab. They survive tab switches, so changeTypeRecycler can rebuild
     * an adapter that still shows them, and the click handlers index into them.
     */
    private List<Anime> animesBuscados;
    private List<Usuario> pessoasBuscadas;

    /**
     * Replaced on every keystroke, because a cancelled java.util.Timer cannot schedule new tasks.
     */
    public Timer timer = new Timer();
    /**
     * Debounce window in milliseconds. Typing "naruto" with gaps under 500 ms fires a single
     * search for "naruto" rather than six.
     */
    private final long DELAY = 500;

    /**
     * The field default is overwritten in setupVariables by the stored "colunasPadrao" preference,
     * which also defaults to 3.
     */
    public int colunas = 3;

    /**
     * Kept as single instances so changeTypeRecycler can remove exactly the decoration it added
     * earlier. Otherwise repeated tab switches would stack spacing.
     */
    public SpacesItemAll spacesItemAll = new SpacesItemAll(10);
    public SpacesItemBottom spacesItemBottom = new SpacesItemBottom(2);



    /**
     * The user is stored as a Serializable argument, so it is restored along with the fragment's
     * arguments.
     */
    public static PesquisaFragment newInstance(Usuario utilizador) {
        PesquisaFragment pesquisaFragment = new PesquisaFragment();
        Bundle args = new Bundle();
        args.putSerializable("utilizador", utilizador);
        pesquisaFragment.setArguments(args);
        return pesquisaFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pesquisa, container, false);
        this.setup(view);
        return view;
    }

    /**
     * The order matters. Views, prefs and lists must exist before the listeners and the adapter
     * use them. selectedButton runs last so that `selected` is set and the anime adapter exists
     * before any text change reaches the timer task.
     */
    public void setup(View root) {
        this.setupVariables(root);
        this.setupSearchView();
        this.setupSecundaryTab();
        this.selectedButton(pesquisaAnimesButton);
    }

    public void setupVariables(View view) {
        utilizador = (Usuario) getArguments().getSerializable("utilizador");
        searchView = (SearchView) view.findViewById(R.id.bar_search);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerSearch);
        startView = (LinearLayout) view.findViewById(R.id.start_search);
        failedView = (LinearLayout) view.findViewById(R.id.failed_search);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_search);
        pesquisaAnimesButton = (Button) view.findViewById(R.id.pesquisa_animes_button);
        pesquisaPessoasButton = (Button) view.findViewById(R.id.pesquisa_pessoas_button);
        startImage = (ImageView) view.findViewById(R.id.start_search_imageView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_pesquisa);
        sharedPrefs = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        heroFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Hero.otf");
        animesBuscados = new ArrayList<Anime>();
        pessoasBuscadas = new ArrayList<Usuario>();
        // The column count is read before changeTypeRecycler builds the first grid.
        colunas = sharedPrefs.getInt("colunasPadrao", 3);
        pesquisaAnimesButton.setTypeface(heroFont);
        pesquisaPessoasButton.setTypeface(heroFont);
        startImage.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_magnify)
                .color(getResources().getColor(R.color.colorAccent)).sizeDp(128));
    }

    public void setupSearchView() {
        // Losing focus empties the box without submitting it. The text listener still sees the
        // change, but its task finds an empty query and starts no search, so the last results stay
        // visible.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b)
                    searchView.setQuery("", false);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to SearchView. Searching is driven only
                // by text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Cancelling drops the task from the previous keystroke if it has not run yet,
                // which is what makes the delay a debounce.
                timer.cancel();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                // The TimerTask runs on the Timer's own thread, so view access is posted to the UI
                // thread. If the fragment is detached, getActivity is null and the search is
                // skipped.
                final Activity activity = getActivity();
                if(activity!=null)
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                        // The query is read again at fire time instead of using newText, so it
                        // reflects the box after the pause. An empty box triggers nothing.
                        if (!TextUtils.isEmpty(searchView.getQuery())) {
                            // `selected` is chosen at fire time, so a tab switch during the delay
                            // sends the query to the newly chosen service.
                            if(selected.equals("animesButton"))
                                taskSearchAnimes(String.valueOf(searchView.getQuery()));
                        else {
                                taskSearchPessoas(String.valueOf(searchView.getQuery()));
                            }
                            // New results start at the top even if the previous list was scrolled.
                            recyclerView.scrollToPosition(0);
                        }
                    }
                });
                }}, DELAY);
                return false;
            }
        });

    }

    /**
     * Each tab button clears the box after switching. That cancels any pending debounced search,
     * and the result handlers drop in-flight answers for the other tab.
     */
    public void setupSecundaryTab() {
        pesquisaAnimesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedButton(pesquisaAnimesButton);
                searchView.setQuery("", false);
            }
        });
        pesquisaPessoasButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedButton(pesquisaPessoasButton);
                searchView.setQuery("", false);
            }
        });

    }

    /**
     * Any button other than the two tab buttons leaves `selected` and the colors unchanged, but
     * the recycler is still rebuilt.
     */
    public void selectedButton(Button button) {
        if (button == pesquisaAnimesButton) {
            selected = "animesButton";
            pesquisaAnimesButton.setTextColor(getResources().getColor(R.color.colorAccent));
            pesquisaPessoasButton.setTextColor(getResources().getColor(R.color.white));
        } else if (button == pesquisaPessoasButton) {
            selected = "pessoasButton";
            pesquisaAnimesButton.setTextColor(getResources().getColor(R.color.white));
            pesquisaPessoasButton.setTextColor(getResources().getColor(R.color.colorAccent));
        }
        changeTypeRecycler();
    }

    /**
     * A fresh adapter and layout manager are built on every call. The anime tab gets a grid of
     * `colunas` columns, and the people tab gets a one-column grid that acts as a list.
     */
    public void changeTypeRecycler() {
        recyclerView.removeItemDecoration(spacesItemAll);
        if (selected.equals("animesButton")) {

            // The image-download preference defaults to true and is read only when the adapter is
            // rebuilt.
            boolean downloadImagem = sharedPrefs.getBoolean("downloadImagemAnimes", true);
            layoutManager = new GridLayoutManager(getActivity(), colunas);
            animeAdapter = new AnimeAdapter(getActivity(), animesBuscados, colunas, downloadImagem);
            animeAdapter.setOnItemClickListener(new AnimeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // The position is checked against the list as it is at click time, so a tap
                    // that arrives after the list was replaced with a shorter one is ignored.
                    if (position >= 0 && position < animesBuscados.size()) {
                        Intent intent = new Intent(getActivity(), AnimeActivity.class);
                        intent.putExtra("utilizador", utilizador);
                        intent.putExtra("anime", animesBuscados.get(position));
                        startActivity(intent);
                    }
                }
            });
            recyclerView.removeItemDecoration(spacesItemBottom);
            recyclerView.addItemDecoration(spacesItemAll);
            recyclerView.setAdapter(animeAdapter);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 1);
            usuarioAdapter = new UsuarioAdapter(getActivity(), pessoasBuscadas, sharedPrefs);
            usuarioAdapter.setOnItemClickListener(new UsuarioAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    if (position >= 0 && position < pessoasBuscadas.size()) {
                        Intent intent = new Intent(getActivity(), PerfilActivity.class);
                        intent.putExtra("utilizador", utilizador);
                        intent.putExtra("usuario", pessoasBuscadas.get(position));
                        startActivity(intent);
                    }
                }
            });
            // Each branch removes the other tab's decoration before adding its own, so only one
            // spacing decoration is ever attached.
            recyclerView.removeItemDecoration(spacesItemAll);
            recyclerView.addItemDecoration(spacesItemBottom);
            recyclerView.setAdapter(usuarioAdapter);
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * This only acts while the anime tab is active. A call on the people tab changes nothing, not
     * even `colunas`. animeAdapter must already exist, which holds once setup has run.
     */
    public void changeVisualizacao(int colunas) {
        if (selected.equals("animesButton")) {
            this.colunas = colunas;
            layoutManager = new GridLayoutManager(getActivity(), colunas);
            recyclerView.setLayoutManager(layoutManager);
            animeAdapter.changeVisualizacao(colunas);
        }
    }

    /**
     * Each call starts its own thread, so several searches can be in flight and finish in any
     * order. The checks in the UI runnable decide which answer is kept.
     */
    public void taskSearchAnimes(final String query) {
        progressBar.setVisibility(View.VISIBLE);

        Thread thread = new Thread() {
            public void run() {
                super.run();
                // The result stays with this search; its UI runnable below reads it.
                final Response response = AnimeService.findByNome(query);

                final Activity activity = getActivity();
                if (activity != null)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            // The answer is dropped once the other tab is chosen or the box holds
                            // another query; a box emptied as it loses focus keeps it.
                            if (!selected.equals("animesButton") || (searchView.getQuery().length() > 0
                                    && !query.contentEquals(searchView.getQuery())))
                                return;
                            // The list field is replaced before the status check, so after a
                            // non-OK answer it holds whatever the response carried.
                            if (response != null)
                                animesBuscados = response.getAnimes();

                            // The start panel is hidden by the first accepted answer and is not
                            // shown again here.
                            if (startView.getVisibility() == View.VISIBLE)
                                startView.setVisibility(View.GONE);
                            if (response != null) {
                                // Comparing against the literal keeps a null status from throwing;
                                // a null status counts as a failure.
                                if ("OK".equals(response.getStatus())) {

                                    failedView.setVisibility(View.GONE);

                                    animeAdapter.updateContent(animesBuscados);
                                    // An OK answer with zero items shows the empty panel, and one
                                    // with items shows the list. For example, three matches make
                                    // the recycler visible and hide the empty panel.
                                    if (animesBuscados.size() == 0) {
                                        recyclerView.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        emptyView.setVisibility(View.GONE);
                                    }
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    failedView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                    animeAdapter.updateContent(new ArrayList<Anime>());
                                }
                            } else {
                                // A null response, for instance when the service returns null, is
                                // shown the same way as a non-OK status: the failed panel appears
                                // and the adapter is emptied.
                                recyclerView.setVisibility(View.GONE);
                                failedView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                                animeAdapter.updateContent(new ArrayList<Anime>());
                            }
                        }
                    });
            }
        };
        thread.start();
    }

    /**
     * Mirrors taskSearchAnimes for people results, using pessoasBuscadas and usuarioAdapter.
     */
    public void taskSearchPessoas(final String query) {
        progressBar.setVisibility(View.VISIBLE);

        Thread thread = new Thread() {
            public void run() {
                super.run();
                final Response response = UsuarioService.findByNome(query);

                final Activity activity = getActivity();
                if (activity != null)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            // Since `selected` holds only the two tags, testing for the anime tag
                            // drops answers once the people tab is left. For example, if "ana" is
                            // in flight and the box now reads "anab", the "ana" answer is
                            // discarded.
                            if (selected.equals("animesButton") || (searchView.getQuery().length() > 0
                                    && !query.contentEquals(searchView.getQuery())))
                                return;
                            if (response != null)
                                pessoasBuscadas = response.getUsuarios();
                            if (startView.getVisibility() == View.VISIBLE)
                                startView.setVisibility(View.GONE);
                            if (response != null) {
                                if ("OK".equals(response.getStatus())) {

                                    failedView.setVisibility(View.GONE);

                                    usuarioAdapter.updateContent(pessoasBuscadas);
                                    // The same three outcomes as the anime search apply here:
                                    // results, empty, or failed.
                                    if (pessoasBuscadas.size() == 0) {
                                        recyclerView.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        emptyView.setVisibility(View.GONE);
                                    }
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    failedView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                    usuarioAdapter.updateContent(new ArrayList<Usuario>());
                                }
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                failedView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                                usuarioAdapter.updateContent(new ArrayList<Usuario>());
                            }
                        }
                    });
            }
        };
        thread.start();
    }

}
