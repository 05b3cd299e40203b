/*
 * Shows a grid of anime from AnimeService in one of four listing modes held in tipo (popular
 * ranking, category, first letter, year), with the search term in pesquisa. Each task method
 * fetches on a worker thread and posts the result to the UI thread. There updateRecyclerContent
 * replaces the animes list, records the mode and resets skip. Scrolling down near the end calls
 * taskLoadMoreContent, which appends the next page of 50 for the current mode; the loading flag
 * allows one such request at a time. Tapping an item fires a rank update and opens AnimeActivity
 * with the user and the chosen anime.
 */
package com.elbetra.animeup.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.elbetra.animeup.R;
import com.elbetra.animeup.activity.AnimeActivity;
import com.elbetra.animeup.activity.MainActivity;
import com.elbetra.animeup.adapter.AnimeAdapter;
import com.elbetra.animeup.model.Anime;
import com.elbetra.animeup.model.Response;
import com.elbetra.animeup.model.Usuario;
import com.elbetra.animeup.service.AnimeService;
import com.elbetra.animeup.utils.SpacesItemAll;

import java.util.ArrayList;
import java.util.List;

public class AnimesFragment extends Fragment {

    //CONSTRUTOR
    public static AnimesFragment newInstance(Usuario usuario) {
        AnimesFragment fragment = new AnimesFragment();
        Bundle args = new Bundle();
        // Puts the user in the arguments bundle under "utilizador", the key that setupVariables
        // reads back.
        args.putSerializable("utilizador", usuario);
        fragment.setArguments(args);
        return fragment;
    }

    //UTILS
    public Response response;
    public Typeface heroFont;
    public Usuario utilizador;

    //RECYCLER
    public int colunas;
    /**
     * Replaced by a new list object on every full listing, so its identity tells
     * taskLoadMoreContent whether a page still belongs to the list on screen.
     */
    public List<Anime> animes;
    public TextView headerText;
    public String textoHeader;
    public GridLayoutManager layoutManager;
    public AnimeAdapter animeAdapter;
    public LinearLayout failedView;
    public RecyclerView recyclerView;
    public RecyclerViewHeader header;
    public ProgressBar progressBar;

    //SHARED PREFS
    public SharedPreferences sharedPrefs;

    //SWIPE
    public SwipeRefreshLayout swipeRefreshLayout;

    //LOAD MORE
    int itensAmostra, itensUltimos, countTotal;
    /**
     * tipo is "populares", "categoria", "az" or "ano"; every dispatch on it sends any other value
     * to the year listing. pesquisa is the category, letter or year, and is empty for "populares".
     */
    public String tipo = "populares", pesquisa = "";
    /**
     * Offset of the page the next load-more request fetches: raised by 50 before each request and
     * set back to 0 whenever a full listing arrives.
     */
    public int skip = 0;

    /**
     * loading true means a load-more request may start; it is cleared when one starts and set
     * again once its page is appended or dropped. failed records that the last listing came back
     * empty.
     */
    boolean loading = true, failed = false;
    /**
     * Set by setColunas; while true, the next updateRecyclerContent applies the new column count
     * before showing its items.
     */
    public boolean mudouColunas = false;


    //LIFECYCLE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_animes, container, false);
        // setup reads tipo, pesquisa and failed, which setupVariables leaves alone. When this
        // fragment instance rebuilds its view, it therefore shows the failed panel again and
        // reloads the last listing mode from offset 0.
        setup(view);
        return view;
    }


    //SETUP
    public void setup(View view) {
        //1. SETUP VARIAVEIS
        setupVariables(view);

        //2. SETUP RECYCLER
        setupRecycler();

        //3. SETUP SWIPE
        setupSwipeRefresh();

        //4. ATUALIZAR VIEWS
        if (failed)
            failedView.setVisibility(View.VISIBLE);
        else
            failedView.setVisibility(View.GONE);

        //5. TASK POPULARES, CATEGORIA, A-Z, ANO
        if (tipo.contentEquals("populares"))
            taskPopulares(0);
        else if (tipo.contentEquals("categoria"))
            taskCategoria(pesquisa, 0);
        else if (tipo.contentEquals("az"))
            taskAZ(pesquisa, 0);
        else
            taskAno(pesquisa, 0);
    }

    /**
     * Must run before setupRecycler, which uses the views, colunas and the fresh animes list set
     * here.
     */
    public void setupVariables(View view) {
        //1. RECUPERAR USUARIO E INFLAR VIEWS
        utilizador = (Usuario) getArguments().getSerializable("utilizador");
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshAnimes);
        header = (RecyclerViewHeader) view.findViewById(R.id.headerAnimes);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerAnimes);
        failedView = (LinearLayout) view.findViewById(R.id.failed_animes);
        headerText = (TextView) view.findViewById(R.id.header_animes_text);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_animes);

        //2. SETUP PREFERENCES
        sharedPrefs = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);

        //3. SETUP FONT
        heroFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Hero.otf");

        //4. SETUP ALGUNS INTENS E FILTROS
        animes = new ArrayList<>();
        // Column count comes from the saved preference, default 3; a count set through setColunas
        // before the view was built is overwritten here.
        colunas = sharedPrefs.getInt("colunasPadrao", 3);

        //5. SETUP HEADER TEXT
        headerText.setText(textoHeader);
        headerText.setTypeface(heroFont);
    }

    public void setupRecycler() {
        //1. SETUP VARIAVEIS DO RECYCLER (LAYOUT, ADAPTER)
        boolean downloadImagem = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("downloadImagemAnimes", true);
        layoutManager = new GridLayoutManager(getActivity(), colunas);
        // The adapter gets the list object the fragment holds at this point, the column count, and
        // whether item images are downloaded (preference, default true).
        animeAdapter = new AnimeAdapter(getActivity(), animes, colunas, downloadImagem);

        //2. IMPLEMENTAR ONCLICK
        animeAdapter.setOnItemClickListener(new AnimeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // These checks keep a click from indexing past the current animes list, which
                // updateRecyclerContent may have replaced since the item was drawn.
                if (animes.size() > position) {
                    if (position >= 0 && animes != null) {

                        //TASKS
                        taskUpdateRank(String.valueOf(animes.get(position).getId()));

                        // The rank update runs on its own thread and is not awaited, so the
                        // activity starts at once.
                        Intent intent = new Intent(getActivity(), AnimeActivity.class);
                        intent.putExtra("utilizador", utilizador);
                        intent.putExtra("anime", animes.get(position));
                        startActivity(intent);
                    }
                }
            }
        });

        //3. SETUP RECYCLER UI
        recyclerView.setHasFixedSize(true);
        // changeVisualizacao only swaps the layout manager, so this decoration stays on the
        // recycler.
        recyclerView.addItemDecoration(new SpacesItemAll(10));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(animeAdapter);

        //4. IMPLEMENTA ONSCROLL
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) {
                    itensAmostra = recyclerView.getChildCount();
                    countTotal = layoutManager.getItemCount();
                    itensUltimos = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Near-end test: first visible position plus attached child views reaches
                        // the item count. Example: 50 items, first visible 36 and 15 children give
                        // 51 >= 50, so the next page starts.
                        if ((itensAmostra + itensUltimos) >= countTotal) {
                            progressBar.setVisibility(View.VISIBLE);
                            // Clearing loading first keeps later scroll events from starting a
                            // second request. skip is raised before the thread starts so the
                            // worker reads the new offset, e.g. 0 to 50 for the second page.
                            loading = false;
                            skip += 50;
                            taskLoadMoreContent();
                        }
                    }
                }
            }
        });

        //5. ATTACH HEADER
        header.attachTo(recyclerView);
    }

    public void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //TASK POPULARES, CATEGORIA, A-Z E POR ANO
                if (tipo.contentEquals("populares"))
                    taskPopulares(0);
                else if (tipo.contentEquals("categoria"))
                    taskCategoria(pesquisa, 0);
                else if (tipo.contentEquals("az"))
                    taskAZ(pesquisa, 0);
                else
                    taskAno(pesquisa, 0);

                // The swipe spinner is hidden as soon as the request starts; the progress bar
                // shown by the task marks the load instead.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    //UPDATE LISTAS
    public void updateRecyclerContent(List<Anime> novos, String tipo, String pesquisa) {
        if (animeAdapter != null) {
            //0. ATUALIZAR COLUNAS SE A VISUALIZACAO ESTIVER PENDENTE DE MUDANCA
            if (mudouColunas) {
                // A column change stored by setColunas is applied here, before the new items reach
                // the adapter.
                changeVisualizacao(colunas);
            }

            //1. VARIAVEIS DE APOIO e ADD NOVOS ITENS
            animes = new ArrayList<>();
            // A fresh list object rather than clearing the old one, so a load-more request started
            // for the old list sees the change and drops its page.
            animes.addAll(novos);

            //2. ATUALIZA CONTEUDO
            animeAdapter.updateContent(novos);
            this.tipo = tipo;
            this.pesquisa = pesquisa;

            //3. SCROLL PRO TOPO
            skip = 0;
            // Offset back to 0 so the next load-more asks for this listing's second page, and the
            // view jumps to the top of the new items.
            recyclerView.scrollToPosition(0);

            //4. VERIFICA SE NAO HOUVE ERRO AO BUSCAR ANIME
            if (novos.size() == 0) {
                // An empty result counts as a failed listing: the failed panel replaces the grid.
                failed = true;
                failedView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                failed = false;
                failedView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

            //5. UPDATE HEADER TEXT
            if (tipo.contentEquals("populares"))
                textoHeader = "Populares";
            else textoHeader = pesquisa;
            // Header shows "Populares" for the popular mode and the search term otherwise;
            // textoHeader keeps it for setupVariables when the view is rebuilt.
            headerText.setText(textoHeader);
        }
    }

    public void changeVisualizacao(int colunas) {
        this.colunas = colunas;

        //ATUALIZA SPANCOUNT
        animeAdapter.changeVisualizacao(colunas);
        // A new layout manager carries the new span count; the header is attached again after it
        // is set, in the same order as setupRecycler.
        layoutManager = new GridLayoutManager(getActivity(), colunas);
        recyclerView.setLayoutManager(layoutManager);
        header.attachTo(recyclerView);

        mudouColunas = false;
    }

    /**
     * Only records the count; the grid changes on the next listing update, not now.
     */
    public void setColunas(int colunas) {
        this.colunas = colunas;
        mudouColunas = true;
    }


    //THREADS
    public void taskLoadMoreContent() {
        // Reads tipo, pesquisa and skip when the thread runs, so it fetches the page for the mode
        // current at that moment. The result stays with this request. The page belongs to the
        // list shown when it was asked for.
        final List<Anime> lista = animes;
        new Thread() {
            @Override
            public void run() {
                super.run();

                // Filled on the worker thread and read on the UI thread only after the post, when
                // the worker is done with it.
                final List<Anime> moreLoaded = new ArrayList<>();
                final Response response;
                //1. VERIFICA O TIPO DE BUSCA E RECEBE SUCESSORES
                if (tipo.contentEquals("populares")) {
                    response = AnimeService.findByRank(skip);

                    if (response != null)
                        moreLoaded.addAll(response.getAnimes());
                } else if (tipo.contentEquals("categoria")) {
                    response = AnimeService.findByCategoria(pesquisa, skip);

                    if (response != null)
                        moreLoaded.addAll(response.getAnimes());
                } else if (tipo.contentEquals("az")) {
                    response = AnimeService.findByAZ(pesquisa, skip);

                    if (response != null)
                        moreLoaded.addAll(response.getAnimes());
                } else {
                    response = AnimeService.findByAno(pesquisa, skip);

                    if (response != null)
                        moreLoaded.addAll(response.getAnimes());
                }
                // If the fragment is detached, getActivity is null and the page is dropped without
                // touching the views.
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            // A refresh or another listing replaced the list meanwhile: the page is
                            // dropped and scrolling may ask for the new list's next page.
                            if (lista != animes) {
                                loading = true;
                                return;
                            }

                            //2. ADICIONA OS SUCESSORES A LISTA
                            if (response != null) {
                                // The page is appended to the fragment's list, which clicks index,
                                // and handed to the adapter through includeMoreContent. Resetting
                                // loading then lets the next near-end scroll start another page.
                                animes.addAll(moreLoaded);
                                animeAdapter.includeMoreContent(moreLoaded);
                                loading = true;
                            } else {
                                // A null response retries at once with skip unchanged; loading
                                // stays false, so scrolling starts nothing meanwhile.
                                taskLoadMoreContent();
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Loads the popular listing from the given offset; callers pass 0. A null response starts the
     * same request again at once, with no limit or delay.
     */
    public void taskPopulares(final int skip) {
        progressBar.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                super.run();
                // animes is replaced only by the UI update, so clicks meanwhile index the list shown.
                final Response response = AnimeService.findByRank(skip);
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            if (response != null) {
                                ((MainActivity) activity).setFabSelected("populares");
                                // The host must be MainActivity, or the cast throws; it gets the
                                // mode's name through setFabSelected before the list is replaced.
                                updateRecyclerContent(response.getAnimes(), "populares", "");
                            } else {
                                taskPopulares(skip);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Same flow as taskPopulares for a category; the name given to setFabSelected is "categorias",
     * while the stored mode is "categoria".
     */
    public void taskCategoria(final String categoria, final int skip) {
        progressBar.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                super.run();
                final Response response = AnimeService.findByCategoria(categoria, skip);
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            if (response != null) {
                                ((MainActivity) activity).setFabSelected("categorias");
                                updateRecyclerContent(response.getAnimes(), "categoria", categoria);
                            } else {
                                taskCategoria(categoria, skip);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Same flow as taskPopulares for the listing by letra, stored as mode "az" with the letter as
     * search term.
     */
    public void taskAZ(final String letra, final int skip) {
        progressBar.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                super.run();
                final Response response = AnimeService.findByAZ(letra, skip);
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            if (response != null) {
                                ((MainActivity) activity).setFabSelected("az");
                                updateRecyclerContent(response.getAnimes(), "az", letra);
                            } else {
                                taskAZ(letra, skip);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Same flow for the year listing, mode "ano"; setup and the refresh listener also call this
     * for any unrecognised tipo.
     */
    public void taskAno(final String ano, final int skip) {
        progressBar.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                super.run();
                final Response response = AnimeService.findByAno(ano, skip);
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            if (response != null) {
                                ((MainActivity) activity).setFabSelected("ano");
                                updateRecyclerContent(response.getAnimes(), "ano", ano);
                            } else {
                                taskAno(ano, skip);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Runs in the background and nobody waits for it. The result is not kept, so the list tasks'
     * response stays their own.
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
