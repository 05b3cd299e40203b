/*
 * Shows one user's completed-anime list as a grid under a scrolling header, with separate panels
 * for loading, empty and failed states. newInstance stores the user in the arguments. onCreateView
 * calls setup, which binds views, builds the adapter over the animes list, prepares the empty icon
 * and starts taskFindCompletos. That task fetches on a worker thread, keeps the response and list
 * in fields, then posts to the UI thread to pick which panel shows. Tapping an item starts a rank
 * update and opens the anime screen, and changeVisualizacao and updateCompletos let other code
 * change the column count or the list.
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

public class CompletosFragment extends Fragment {

    public Usuario utilizador;
    public List<Anime> animes;
    public AnimeAdapter animeAdapter;
    /**
     * Written by the fetch thread, then read in the UI-thread callback that the same fetch posts.
     */
    public Response response;

    public RecyclerView recyclerView;
    public RecyclerViewHeader header;
    public GridLayoutManager layoutManager;
    public SharedPreferences sharedPrefs;
    public LinearLayout failedView, emptyView;
    public TextView headerText;
    public Typeface heroFont;
    /**
     * Column count for the grid, read from the "colunasPadrao" preference with 3 as the default
     * and changed later by changeVisualizacao.
     */
    public int colunas;
    public ProgressBar progressBar;
    public ImageView emptyImage;
    /**
     * Keeps the last fetch outcome on the fragment instance, so when the view is rebuilt setup
     * shows the failure panel at once while a new fetch runs.
     */
    public boolean failed = false;

    /**
     * The user is stored under the "utilizador" key that setupVariables reads back; a fragment
     * made any other way has no arguments, and setupVariables would throw on getArguments.
     */
    public static CompletosFragment newInstance(Usuario utilizador){
        CompletosFragment completosFragment = new CompletosFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("utilizador", utilizador);
        completosFragment.setArguments(bundle);
        return completosFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_completos, container, false);
        setup(view);
        return view;
    }

    public void setup(View view){
        // setupVariables must run first, because setupRecycler needs sharedPrefs, colunas and the
        // fresh animes list, and setupEmpty needs the bound image and panel.
        setupVariables(view);
        setupRecycler();
        setupEmpty();

        if(failed){
            failedView.setVisibility(View.VISIBLE);
        } else {
            failedView.setVisibility(View.GONE);
        }

        taskFindCompletos();
    }

    public void setupVariables(View view){
        utilizador = (Usuario) getArguments().getSerializable("utilizador");
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerCompletos);
        header = (RecyclerViewHeader) view.findViewById(R.id.header_completos);
        failedView = (LinearLayout) view.findViewById(R.id.failed_completos);
        emptyView = (LinearLayout) view.findViewById(R.id.completos_vazio);
        emptyImage = (ImageView) view.findViewById(R.id.completos_imageView);
        headerText = (TextView) view.findViewById(R.id.header_completos_text);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_completos);
        // The adapter is built over this list; later fetches replace the field and hand the new
        // list to the adapter through updateContent.
        animes = new ArrayList<>();
        sharedPrefs = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        heroFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Hero.otf");
        headerText.setTypeface(heroFont);
        colunas = sharedPrefs.getInt("colunasPadrao", 3);
    }

    public void setupRecycler(){
        // Defaults to true when the preference was never saved, so images load unless turned off.
        boolean downloadImagem = sharedPrefs.getBoolean("downloadImagemAnimes",true);
        layoutManager = new GridLayoutManager(getActivity(), colunas);
        animeAdapter = new AnimeAdapter(getActivity(), animes, colunas, downloadImagem);

        animeAdapter.setOnItemClickListener(new AnimeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions outside the current list are ignored; the field is read here, so after
                // a fetch it indexes the newest list.
                if(position >= 0 && position < animes.size()){
                    // The rank update starts on its own thread before the screen opens, and the
                    // screen does not wait for it.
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
        // Attached after the layout manager is set; changeVisualizacao repeats this whenever it
        // swaps the layout manager.
        header.attachTo(recyclerView);
    }

    public void setupEmpty(){
        emptyImage.setImageDrawable(new IconicsDrawable(getActivity())
                .icon(CommunityMaterial.Icon.cmd_bookmark_check)
                .color(getResources().getColor(R.color.colorAccentDark))
                .sizeDp(128));

        emptyView.setVisibility(View.GONE);
    }

    /**
     * A null argument changes nothing. Otherwise the items are copied into a new list, the empty
     * panel or the grid is shown, and the adapter gets the new list. For example, an empty list
     * shows the empty panel, hides the grid and still hands the adapter zero items.
     */
    public void updateCompletos(List<Anime> novos){
        if(novos != null){
            animes = new ArrayList<>();

            if(novos.size() > 0){
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                for (Anime anime : novos){
                    animes.add(anime);
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            animeAdapter.updateContent(animes);
        }
    }

    /**
     * Only the grid and the adapter change; the "colunasPadrao" preference is not written, so a
     * new view starts again from the saved count.
     */
    public void changeVisualizacao(int colunas){
        this.colunas = colunas;
        layoutManager = new GridLayoutManager(getActivity(), colunas);
        recyclerView.setLayoutManager(layoutManager);
        header.attachTo(recyclerView);
        animeAdapter.changeVisualizacao(colunas);
    }

    public void taskFindCompletos(){
        // The bar stays up until the posted callback runs, and that callback hides it first on
        // every outcome.
        progressBar.setVisibility(View.VISIBLE);

        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                response = UsuarioService.findCompletoById(String.valueOf(utilizador.getId()));

                if(response != null){
                    // Replaced only when a response arrives; a null response leaves the previous
                    // list in place.
                    animes = response.getAnimes();
                }

                final Activity activity = getActivity();
                // If the fragment is no longer attached, no UI work is posted and the result is
                // dropped.
                if (activity != null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            if(response != null){
                                // An "OK" status with a null or empty list shows the empty panel;
                                // any other status marks the fetch failed and hides both the list
                                // and the empty panel.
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

                                }  else {
                                    failed = true;
                                    failedView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                // A null response starts the whole fetch again, showing the bar
                                // and spawning a new thread; this repeats until a response arrives
                                // or the fragment detaches.
                                taskFindCompletos();
                            }

                        }
                    });
                }
            }
        };
        t.start();
    }

    /**
     * Runs in the background; the result is not kept.
     */
    public void taskUpdateRank(final String id){
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                // id is the clicked anime's id, turned into a string by the click listener.
                AnimeService.updateRank(id);
            }
        };
        t.start();
    }

}
