/*
 * Lists the user's recent animes in a grid and follows the same flow as the favourites screen.
 * setup binds the views, reads column and image settings from "prefs", builds the adapter and
 * starts taskFindHistorico. The fetch reads how many items to ask for, stores response and animes
 * off the main thread, then shows the grid, the empty view or the failure view on the UI thread. A
 * null response starts the fetch again. Tapping a card sends a rank update in the background and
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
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

public class HistoricoFragment extends Fragment {

    public Usuario utilizador;
    public List<Anime> animes;
    public Response response;

    public RecyclerView recyclerView;
    public RecyclerViewHeader header;
    public AnimeAdapter animeAdapter;
    public GridLayoutManager layoutManager;

    public int colunas;
    public LinearLayout failedView;
    public LinearLayout emptyView;
    /**
     * The flag lives on the fragment instance, so a rebuilt view can show the failure state at
     * once in setup.
     */
    public boolean failed = false;

    public SharedPreferences sharedPrefs;
    public TextView headerText;
    public Typeface heroFont;
    public ProgressBar progressBar;

    // Static - Nova Instancia
    public static HistoricoFragment newInstance(Usuario utilizador){
        HistoricoFragment fragment = new HistoricoFragment();
        Bundle args = new Bundle();
        args.putSerializable("utilizador", utilizador);
        fragment.setArguments(args);
        return fragment;
    }

    public HistoricoFragment() {
        // Requer construtor vazio
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_historico, container, false);
        setup(root);
        return root;
    }

    public void setup(View root){
        setupVariables(root);
        setupRecycler();
        setupEmpty();

        if (failed){
            failedView.setVisibility(View.VISIBLE);
        } else {
            failedView.setVisibility(View.GONE);
        }

        taskFindHistorico();
    }

    // Inicializando as variaveis
    public void setupVariables(View root){
        // This value is present only when the fragment was built through newInstance under this
        // key.
        utilizador = (Usuario) getArguments().getSerializable("utilizador");

        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerHistorico);
        header = (RecyclerViewHeader) root.findViewById(R.id.headerHistorico);
        failedView = (LinearLayout) root.findViewById(R.id.failed_historico);
        emptyView = (LinearLayout) root.findViewById(R.id.historico_vazio);
        headerText = (TextView) root.findViewById(R.id.header_historico_text);

        progressBar = (ProgressBar) root.findViewById(R.id.progressBar_historico);
        // Same "prefs" file as FavoritosFragment.
        sharedPrefs = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);

        // The list starts empty so the adapter has a list before the first fetch returns.
        animes = new ArrayList<>();

        heroFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Hero.otf");
        headerText.setTypeface(heroFont);

        // With no saved value, the grid uses 3 columns.
        colunas = sharedPrefs.getInt("colunasPadrao", 3);
    }

    // Inicializando o RecyclerView
    public void setupRecycler(){
        // This defaults to true when never saved, and the adapter receives it.
        boolean imagemDownload = sharedPrefs.getBoolean("downloadImagemAnimes", true);
        layoutManager = new GridLayoutManager(getActivity(), colunas);
        animeAdapter = new AnimeAdapter(getActivity(), animes, colunas, imagemDownload);
        animeAdapter.setOnItemClickListener(new AnimeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions outside the current list, such as -1, are ignored instead of indexing
                // into animes.
                if(position >= 0 && position < animes.size()){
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

    public void setupEmpty(){
        // Unlike the favourites screen, no icon is set here. This only hides the empty view until
        // a fetch shows it.
        emptyView.setVisibility(View.GONE);
    }

    // Atualizando o recyclerView
    public void updateHistorico(List<Anime> novos){
        // The empty view is hidden even when novos is null or empty. recyclerView's visibility is
        // not touched here, so it stays as the last fetch left it.
        emptyView.setVisibility(View.GONE);
        if(novos != null){
            // The items go into a new list, and animes is replaced, so click positions index this
            // copy.
            animes = new ArrayList<>();

            for(Anime a : novos)
                animes.add(a);

            animeAdapter.updateContent(animes);
        }
    }

    // Mudando o tamanho da visualização do Recycler
    public void changeVisualizacao(int colunas){
        // This builds a grid with the new span count, re-attaches the header and tells the
        // adapter. The count is kept only in this field and is not written back to prefs.
        this.colunas = colunas;
        layoutManager = new GridLayoutManager(getActivity(), colunas);
        recyclerView.setLayoutManager(layoutManager);
        header.attachTo(recyclerView);
        animeAdapter.changeVisualizacao(colunas);

    }

    // Thread - Get Historico
    public void taskFindHistorico(){
        progressBar.setVisibility(View.VISIBLE);
        Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();
                // The count is read on each fetch, so changes to "itensHistorico" apply to the
                // next fetch. With no saved value, 20 items are asked for.
                int quantidade = sharedPrefs.getInt("itensHistorico", 20);

                response = UsuarioService.findHistoricoById((
                        String.valueOf(utilizador.getId())), quantidade);

                // animes is only replaced when a response arrives. Its list may still be null,
                // which the UI step treats as empty.
                if(response != null)
                    animes = response.getAnimes();

                final Activity activity = getActivity();
                if (activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        if(response != null){
                            // Comparing from the literal means a null status counts as a failure
                            // like any other status that is not "OK".
                            if("OK".equals(response.getStatus())){
                                failed = false;
                                failedView.setVisibility(View.GONE);
                                if(animes != null && animes.size() > 0){
                                    emptyView.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    animeAdapter.updateContent(animes);
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                // The flag is set so a later setup shows the failure view straight
                                // away.
                                failed = true;
                                failedView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            // A null response starts the whole fetch again, progress bar and
                            // preference read included.
                            taskFindHistorico();
                        }
                    }
                });
            }
        };
        thread.start();
    }

    // Thread - Update Rank
    public void taskUpdateRank(final String id){
        Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();

                // The result is not used, and nothing on screen changes.
                AnimeService.updateRank(id);

            }
        };
        thread.start();
    }

}
