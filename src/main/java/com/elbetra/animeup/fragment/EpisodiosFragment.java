/*
 * Lists the episodes of one anime, optionally for a signed-in user, and plays a chosen episode in
 * the app or in an external player. Loading is a chain of worker threads that each post back with
 * runOnUiThread. taskEpisodios fetches the list in the chosen order, and then, only when a user is
 * present, taskFindBoomark fetches that user's bookmark before setupAdapter builds a new adapter.
 * Each successful load replaces the adapter, and the refresh spinner stays on until the last step
 * of the chain ends. After a play choice, a user's bookmark is moved and the episode is recorded
 * as watched.
 */
package com.elbetra.animeup.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.elbetra.animeup.R;
import com.elbetra.animeup.activity.PlayerActivity;
import com.elbetra.animeup.adapter.EpisodioAdapter;
import com.elbetra.animeup.model.Anime;
import com.elbetra.animeup.model.Bookmark;
import com.elbetra.animeup.model.Episodio;
import com.elbetra.animeup.model.Response;
import com.elbetra.animeup.model.Usuario;
import com.elbetra.animeup.service.EpisodioService;
import com.elbetra.animeup.service.UsuarioService;
import com.elbetra.animeup.utils.SpacesItemAll;

import java.util.ArrayList;
import java.util.List;

public class EpisodiosFragment extends Fragment {

    private Response response;
    /**
     * May be null, in which case every per-user call is skipped. taskAddEpAssistido replaces it
     * from a worker thread with the user the server sends back.
     */
    private Usuario utilizador;
    private Anime anime;
    /**
     * Replaced by the worker thread in taskEpisodios whenever a response arrives; setupAdapter
     * captures whatever list it holds at that moment.
     */
    private List<Episodio> episodios;
    private EpisodioAdapter episodioAdapter;
    /**
     * Null until a bookmark fetch returns, and stays null when there is no user; the adapter gets
     * whatever value it holds when setupAdapter runs.
     */
    private Bookmark bookmark;

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout failedLayout;
    private ImageButton ascButton, descButton;

    /**
     * utilizador may be null for browsing without a user; anime must not be, since every load uses
     * its id.
     */
    public static EpisodiosFragment newInstance(Usuario utilizador, Anime anime){
        EpisodiosFragment episodiosFragment = new EpisodiosFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("utilizador", utilizador);
        bundle.putSerializable("anime", anime);
        episodiosFragment.setArguments(bundle);
        return episodiosFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_episodios, container, false);
        setup(view);
        return view;
    }

    public void setup(View root){
        setupVariables(root);
        setupRecycler();
        setupSwipeRefresh();
        setupOrderButtons();

        // The first load, like swipe refresh, asks for descending order.
        taskEpisodios("desc");
    }

    public void setupVariables(View view){
        utilizador = (Usuario) getArguments().getSerializable("utilizador");
        anime = (Anime) getArguments().getSerializable("anime");
        episodios = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerEpisodios);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshEpisodios);
        failedLayout = (LinearLayout) view.findViewById(R.id.failed_episodios);
        ascButton = (ImageButton) view.findViewById(R.id.asc_button);
        descButton = (ImageButton) view.findViewById(R.id.desc_button);
    }

    public void setupRecycler(){
        // A one-column grid, so episodes show as a single list.
        layoutManager = new GridLayoutManager(getActivity(), 1);

        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpacesItemAll(10));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
    }

    public void setupAdapter(){
        // Clicks index the list this adapter shows, even once a reload has replaced the field.
        final List<Episodio> episodios = this.episodios;
        // The bookmark is passed once at build time; later changes reach this adapter only through
        // updateBookmark.
        episodioAdapter = new EpisodioAdapter(getActivity(), episodios, bookmark);
        episodioAdapter.setOnItemClickListener(new EpisodioAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Built on each tap; the negative button opens the in-app player and the positive
                // one an external app.
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setMessage("Escolha uma meio de reprodução:");
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"INTERNO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), PlayerActivity.class);
                        // PlayerActivity receives the SD link and the name of the tapped episode.
                        intent.putExtra("url", episodios.get(position).getLink_sd());
                        intent.putExtra("nome", episodios.get(position).getNome());
                        startActivity(intent);
                        // Bookmark and watched-episode updates run only for a user, and they start
                        // after the player is launched without waiting for it.
                        if(utilizador != null){
                            taskGerenciaBookmark(episodios.get(position), position);
                            taskAddEpAssistido(episodios.get(position).getAnime_id(), episodios.get(position).getId());
                        }
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"EXTERNO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(episodios.get(position).getLink_sd()), "video/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(Intent.createChooser(intent,"Escolha um reprodutor de vídeo para continuar:"));
                        if(utilizador != null){
                            taskGerenciaBookmark(episodios.get(position), position);
                            taskAddEpAssistido(episodios.get(position).getAnime_id(), episodios.get(position).getId());
                        }
                    }
                });
                alertDialog.show();

            }
        });
        recyclerView.setAdapter(episodioAdapter);
    }

    /**
     * A pull always reloads in descending order, even after the ascending button was used.
     */
    public void setupSwipeRefresh(){
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                taskEpisodios("desc");
            }
        });
    }

    public void setupOrderButtons(){
        ascButton.setImageDrawable(new IconicsDrawable(getActivity())
                .icon(CommunityMaterial.Icon.cmd_chevron_down)
                .color(getResources().getColor(R.color.colorAccent))
                .sizeDp(20));

        descButton.setImageDrawable(new IconicsDrawable(getActivity())
                .icon(CommunityMaterial.Icon.cmd_chevron_up)
                .color(getResources().getColor(R.color.colorAccent))
                .sizeDp(20));

        ascButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each order button starts a full reload, which also rebuilds the adapter and, for
                // a user, fetches the bookmark again.
                taskEpisodios("asc");
            }
        });

        descButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskEpisodios("desc");
            }
        });
    }

    public void taskEpisodios(final String ordem){
        // Turned off by whichever step ends the chain: here when there is no user or the load
        // fails, and in taskFindBoomark otherwise.
        swipeRefreshLayout.setRefreshing(true);
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                final Response response = EpisodioService.findByAnime(anime.getId(), ordem);
                if(response != null){
                    // The field is replaced even when the status is not "OK", though the list is
                    // then not shown.
                    episodios = response.getEpisodios();
                }

                final Activity activity = getActivity();
                // A detached fragment posts nothing, so the spinner and panels keep their old
                // state.
                if (activity != null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(response != null){
                                if("OK".equals(response.getStatus())){
                                    failedLayout.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    if(utilizador != null){
                                        // With a user, the adapter waits for the bookmark, so its
                                        // first draw already has the bookmark.
                                        taskFindBoomark();
                                    } else {
                                        setupAdapter();
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                }  else {
                                    swipeRefreshLayout.setRefreshing(false);
                                    failedLayout.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                swipeRefreshLayout.setRefreshing(false);
                                failedLayout.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        };
        t.start();
    }

    public void taskFindBoomark(){
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();

                // Called only from taskEpisodios after checking that utilizador is not null.
                final Response response = UsuarioService.findBookmarkByUserAndAnime(String.valueOf(utilizador.getId()), anime.getId());

                final Activity activity = getActivity();
                if (activity != null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            if(response != null){
                                // The bookmark field is only set on the UI thread.
                                bookmark = response.getBookmark();
                                // The bookmark is stored whenever a response arrives, but the
                                // adapter is rebuilt only for "OK". Any other status, or no
                                // response, shows the failure panel and keeps the previous
                                // adapter.
                                if("OK".equals(response.getStatus())){
                                    failedLayout.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    setupAdapter();
                                }  else {
                                    failedLayout.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                failedLayout.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        };
        t.start();
    }

    public void taskGerenciaBookmark(final Episodio episodio, final int position){
        // The bookmark is read before the call so the adapter can clear the mark on the old
        // episode once the new bookmark arrives.
        final Bookmark antigo = bookmark;
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                final Response response = UsuarioService.gerenciaBookmark(String.valueOf(utilizador.getId()), anime.getId(), episodio.getId());

                final Activity activity = getActivity();
                if (activity != null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(response != null){
                                // For example, with the old bookmark on episode id 7 and a tap at
                                // position 2, the adapter gets the new bookmark, 2 and 7; with no
                                // old bookmark it gets null in place of 7. No response leaves the
                                // bookmark and the adapter unchanged.
                                bookmark = response.getBookmark();
                                Long idAntigo = null;
                                if(antigo != null){
                                    idAntigo = antigo.getEpisodio_id();
                                }
                                episodioAdapter.updateBookmark(bookmark, position, idAntigo);
                            }
                        }
                    });
                }
            }
        };
        t.start();
    }

    public void taskAddEpAssistido(final Long anime_id, final Long episodio_id){
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                // The two calls run one after the other on this thread. Experience of 25.0 is
                // added only after the episode was recorded with "OK", and the user is replaced
                // only when that update also returns "OK"; failures show nothing.
                Response responseAdd = UsuarioService.addEpAssistido(String.valueOf(utilizador.getId()), anime_id, episodio_id);
                if(responseAdd != null && "OK".equals(responseAdd.getStatus())){
                    Response responseExp = UsuarioService.updateExperiencia(String.valueOf(utilizador.getId()), 25.0);
                    if(responseExp != null && "OK".equals(responseExp.getStatus())){
                        utilizador = responseExp.getUsuario();
                    }
                }
            }
        };
        t.start();
    }
}
