/*
 * Shows a single-column list of newly released episodes, with pull-to-refresh and a panel for when
 * nothing is shown. onCreateView calls setup, which binds the views, builds the list and the
 * refresh listener, then starts taskNovos. taskNovos fetches on a worker thread and hands the
 * result to updateRecyclerContent on the UI thread. Tapping an episode offers an in-app or an
 * external player, and when a user was supplied, taskAddEpAssistido then records the episode as
 * watched and grants experience. The user, the episode list and the failed flag are fields shared
 * by these paths.
 */
package com.elbetra.animeup.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.elbetra.animeup.R;
import com.elbetra.animeup.activity.PlayerActivity;
import com.elbetra.animeup.adapter.EpisodioAdapter;
import com.elbetra.animeup.model.Episodio;
import com.elbetra.animeup.model.Response;
import com.elbetra.animeup.model.Usuario;
import com.elbetra.animeup.service.EpisodioService;
import com.elbetra.animeup.service.UsuarioService;
import com.elbetra.animeup.utils.SpacesItemBottom;

import java.util.ArrayList;
import java.util.List;

public class NovosFragment extends Fragment {

    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public LinearLayout failedView;
    public GridLayoutManager layoutManager;
    public EpisodioAdapter episodioAdapter;
    public List<Episodio> episodios;
    public Usuario utilizador;
    public RecyclerViewHeader header;
    public TextView headerText;
    public Typeface heroFont;
    public Response response;
    public ProgressBar progressBar;
    /**
     * Set by updateRecyclerContent when the last result was empty or the adapter was missing;
     * setup reads it so a recreated view starts with the failure panel in the matching state.
     */
    public boolean failed = false;

    public NovosFragment(){

    }

    /**
     * The user travels as a serializable argument under "utilizador", which setupVariables reads
     * back, so the arguments must be set before the view is created; a null user is allowed and
     * only disables watch tracking.
     */
    public static NovosFragment newInstance(Usuario usuario) {
        NovosFragment fragment = new NovosFragment();
        Bundle args = new Bundle();
        args.putSerializable("utilizador", usuario);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_novos, container, false);
        setup(view);
        return view;
    }


    /**
     * Order matters: setupVariables creates the views and the empty list that setupRecycler hands
     * to the adapter, and taskNovos runs last because it uses progressBar and, on completion, the
     * adapter.
     */
    public void setup(View view) {
        setupVariables(view);
        setupRecycler();
        setupSwipeRefresh();

        if (failed) {
            failedView.setVisibility(View.VISIBLE);
        } else {
            failedView.setVisibility(View.GONE);
        }

        taskNovos();
    }

    public void setupVariables(View view) {
        utilizador = (Usuario) getArguments().getSerializable("utilizador");
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshNovos);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerLancamentos);
        failedView = (LinearLayout) view.findViewById(R.id.failed_novos);
        header = (RecyclerViewHeader) view.findViewById(R.id.headerNovos);
        headerText = (TextView) view.findViewById(R.id.header_novos_texto);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_novos);
        // The font is loaded from assets again each time the view is created, and is applied only
        // to the header text.
        heroFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Hero.otf");

        headerText.setTypeface(heroFont);

        episodios = new ArrayList<>();
    }

    /**
     * A GridLayoutManager with a span count of 1 lays the episodes out as a single vertical
     * column.
     */
    public void setupRecycler() {
        layoutManager = new GridLayoutManager(getActivity(), 1);
        episodioAdapter = new EpisodioAdapter(getActivity(), episodios, null);
        episodioAdapter.setOnItemClickListener(new EpisodioAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, final int position) {
                // A new dialog is built on each click, and the final position is captured by both
                // buttons, which read episodios at the moment a button is pressed.
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setMessage("Escolha uma meio de reprodução:");
                // The in-app option passes the episode's SD link and name to PlayerActivity under
                // the extras "url" and "nome".
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "INTERNO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                                intent.putExtra("url", episodios.get(position).getLink_sd());
                                intent.putExtra("nome", episodios.get(position).getNome());
                                startActivity(intent);

                                // Watch tracking needs a user id, so without a user the episode
                                // only plays.
                                if (utilizador != null){
                                    taskAddEpAssistido(episodios.get(position).getAnime_id(), episodios.get(position).getId());
                                }
                            }
                        });
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "EXTERNO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse(episodios.get(position).getLink_sd()), "video/*");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(Intent.createChooser(intent, "Escolha um reprodutor de vídeo para continuar:"));

                                if (utilizador != null){
                                    taskAddEpAssistido(episodios.get(position).getAnime_id(), episodios.get(position).getId());
                                }
                            }
                        });
                alertDialog.show();
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpacesItemBottom(2));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(episodioAdapter);
        // The header is attached only after the adapter and layout manager are set on the
        // RecyclerView.
        header.attachTo(recyclerView);
    }

    public void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The fetch is asynchronous, so the swipe spinner is cleared at once, and
                // progressBar indicates the load instead.
                taskNovos();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    /**
     * The incoming list is copied into a fresh ArrayList that both this field and the adapter then
     * use. For example, an empty list sets failed to true, shows failedView and hides the
     * recycler. A non-empty list reverses all three and scrolls back to the top.
     */
    public void updateRecyclerContent(List<Episodio> list) {
        episodios = new ArrayList<>();
        episodios.addAll(list);
        if (episodioAdapter != null) {
            episodioAdapter.updateContent(episodios);
            recyclerView.scrollToPosition(0);

            if (list.size() == 0) {
                failed = true;
                failedView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                failed = false;
                failedView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            failed = true;
            failedView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the progress bar, then calls EpisodioService off the main thread, because a network
     * call there would block the UI.
     */
    public void taskNovos() {
        progressBar.setVisibility(View.VISIBLE);
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();

                // Kept with this fetch; episodios is replaced only on the UI thread, with the
                // adapter, so a click meanwhile indexes the list shown.
                final Response response = EpisodioService.findByLancamento();

                // The activity is null once the fragment is detached, and then the result is
                // dropped and the progress bar is left as it is.
                final Activity activity = getActivity();
                if (activity != null)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            // A null response starts another fetch straight away, so loading
                            // repeats until the service returns a response.
                            if (response != null)
                                updateRecyclerContent(response.getEpisodios());
                            else
                                taskNovos();
                        }
                    });
            }
        };
        thread.start();
    }

    /**
     * Runs two service calls in sequence on a worker thread. The experience update is attempted
     * only after the watched-episode call returns status "OK".
     */
    public void taskAddEpAssistido(final Long anime_id, final Long episodio_id) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();

                // Callers invoke this only when utilizador is non-null, so getId() here relies on
                // that check in the click handlers.
                Response response = UsuarioService.addEpAssistido(String.valueOf(utilizador.getId()), anime_id, episodio_id);
                if (response != null) {
                    if ("OK".equals(response.getStatus())) {
                        // Each recorded episode grants 25.0 experience to the same user id.
                        Response response1 = UsuarioService.updateExperiencia(String.valueOf(utilizador.getId()), 25.0);
                        // A failed update carries no user, so the current one is kept then.
                        if (response1 != null && "OK".equals(response1.getStatus())){
                            // The user field is replaced from this worker thread with the user
                            // returned by the update, and later clicks use that user's id.
                            utilizador = response1.getUsuario();
                        }
                    }
                }
            }
        };
        thread.start();
    }

}
