/*
 * Lists a user's favourite animes in a grid. setup binds the views, reads column and image
 * settings from the "prefs" file, builds the adapter over the animes list and prepares the
 * empty-state icon. It then restores the failure view from the failed flag and starts
 * taskFindFavoritos. The worker thread stores response and animes, and the UI-thread callback
 * picks one of three states: grid shown, empty view shown or failure view shown. It restarts the
 * fetch on a null response. Tapping a card starts a rank update on its own thread and opens
 * AnimeActivity with the user and that anime.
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

public class FavoritosFragment extends Fragment {

    public Usuario utilizador;
    public Response response;

    public List<Anime> animes;
    public RecyclerView recyclerView;
    public RecyclerViewHeader header;
    public AnimeAdapter animeAdapter;
    public GridLayoutManager layoutManager;

    /**
     * This is the grid's column count. It is read from "colunasPadrao" and replaced by
     * changeVisualizacao.
     */
    public int colunas;
    public LinearLayout failedView;
    public LinearLayout emptyView;
    public ImageView emptyImage;
    /**
     * The flag lives on the fragment instance, not the view. When the view is rebuilt, setup can
     * show the failure view at once, before the new fetch answers.
     */
    public boolean failed = false;

    public SharedPreferences sharedPrefs;
    public TextView headerText;
    public Typeface heroFont;
    public ProgressBar progressBar;

    // Static - Nova Instancia
    public static FavoritosFragment newInstance(Usuario utilizador){
        FavoritosFragment fragment = new FavoritosFragment();
        Bundle args = new Bundle();
        args.putSerializable("utilizador", utilizador);
        fragment.setArguments(args);
        return fragment;
    }

    public FavoritosFragment() {
        // Requer construtor vazio
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_favoritos, container, false);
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

        taskFindFavoritos();
    }

    // Inicializando as variaveis
    public void setupVariables(View root){
        // This value is present only when the fragment was built through newInstance, which stores
        // it under the same key.
        utilizador = (Usuario) getArguments().getSerializable("utilizador");

        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerFavoritos);
        header = (RecyclerViewHeader) root.findViewById(R.id.header_favoritos);
        failedView = (LinearLayout) root.findViewById(R.id.failed_favoritos);
        emptyView = (LinearLayout) root.findViewById(R.id.favoritos_vazio);
        emptyImage = (ImageView) root.findViewById(R.id.favoritos_imageView);
        headerText = (TextView) root.findViewById(R.id.header_favoritos_text);

        progressBar = (ProgressBar) root.findViewById(R.id.progressBar_favoritos);
        // The list starts empty so the adapter built in setupRecycler has a list before any data
        // arrives.
        animes = new ArrayList<>();

        // HistoricoFragment reads the same "prefs" file and keys.
        sharedPrefs = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        heroFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Hero.otf");
        headerText.setTypeface(heroFont);

        // With no saved value, the grid uses 3 columns.
        colunas = sharedPrefs.getInt("colunasPadrao", 3);
    }

    // Inicializando o RecyclerView
    public void setupRecycler(){
        // This defaults to true when the preference was never saved, and the adapter receives it.
        boolean imagemDownload = sharedPrefs.getBoolean("downloadImagemAnimes", true);
        layoutManager = new GridLayoutManager(getActivity(), colunas);
        animeAdapter = new AnimeAdapter(getActivity(), animes, colunas, imagemDownload);
        animeAdapter.setOnItemClickListener(new AnimeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The bounds check ignores positions outside the current list, such as -1 or an
                // index past the end after the list was replaced.
                if(position >= 0 && position < animes.size()){
                    // The rank update runs on its own thread, and the activity starts without
                    // waiting for it.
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

        // The header is attached after the layout manager is set. changeVisualizacao re-attaches
        // it each time it swaps the manager.
        header.attachTo(recyclerView);
    }

    public void setupEmpty(){
        // The empty view gets a 128 dp star in colorAccentDark. It starts hidden until a result
        // with no items shows it.
        emptyImage.setImageDrawable(new IconicsDrawable(getActivity())
                .icon(CommunityMaterial.Icon.cmd_star)
                .color(getResources().getColor(R.color.colorAccentDark))
                .sizeDp(128));
        emptyView.setVisibility(View.GONE);
    }

    /**
     * A null list leaves everything as it was. An empty list shows the empty view and gives the
     * adapter a new empty list. Otherwise the items go into a new list, so adding to or removing
     * from novos later does not change what click positions index.
     */
    public void updateFavoritos(List<Anime> novos){
        if(novos != null){
            animes = new ArrayList<>();

            if(novos.size() > 0){
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                for(Anime a : novos)
                    animes.add(a);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

            animeAdapter.updateContent(animes);
        }
    }

    /**
     * This builds a grid with the new span count, re-attaches the header and tells the adapter.
     * For example, 2 gives a two-column grid. The count is kept only in this field and is not
     * written back to prefs.
     */
    public void changeVisualizacao(int colunas){
        this.colunas = colunas;
        layoutManager = new GridLayoutManager(getActivity(), colunas);
        recyclerView.setLayoutManager(layoutManager);
        header.attachTo(recyclerView);
        animeAdapter.changeVisualizacao(colunas);
    }

    public void taskFindFavoritos(){
        progressBar.setVisibility(View.VISIBLE);
        Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();

                response = UsuarioService.findFavoritosById(String.valueOf(utilizador.getId()));
                // animes is replaced here on the worker thread, and the click handler then indexes
                // into whatever list the response gave.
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
                                // The null check covers a response whose anime list is null, and
                                // that case shows the empty view.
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
                            // A null response starts the whole fetch again, progress bar included.
                            taskFindFavoritos();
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
