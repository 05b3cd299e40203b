/*
 * Shows the signed-in user's friendships, both accepted friends and pending requests, in a
 * single-column list with a header, and opens a friend's profile on tap. setup runs
 * setupVariables, setupRecycler and taskGetAmigos in that order. The adapter needs the list and
 * the preferences, and the load needs the views and the user from the arguments. taskGetAmigos
 * calls UsuarioService on a worker thread and hands the result to the UI thread, where
 * organizeAmigos filters and orders it before the adapter, empty view and failure view are
 * updated. taskAceitarAmizade and taskDeletarPessoa each send one change and then reload through
 * taskGetAmigos.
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
import android.widget.Toast;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.elbetra.animeup.R;
import com.elbetra.animeup.activity.PerfilActivity;
import com.elbetra.animeup.adapter.AmigosAdapter;
import com.elbetra.animeup.model.Amigo;
import com.elbetra.animeup.model.Response;
import com.elbetra.animeup.model.Usuario;
import com.elbetra.animeup.service.UsuarioService;
import com.elbetra.animeup.utils.SpacesItemBottom;

import java.util.ArrayList;
import java.util.List;

public class AmigosFragment extends Fragment{
    public RecyclerView recyclerView;
    public TextView headerText;
    public LinearLayout emptyView, failedView;
    public ImageView emptyImage;
    public GridLayoutManager layoutManager;
    public ProgressBar progressBar;
    public AmigosAdapter amigosAdapter;
    public RecyclerViewHeader header;
    public Usuario utilizador;
    public SharedPreferences sharedPrefs;
    /**
     * Starts as an empty list for the adapter; taskGetAmigos swaps in the response's list, and
     * organizeAmigos then reorders it in place, so the click handler indexes the order the last
     * organize produced.
     */
    private List<Amigo> amigosBuscados;
    /**
     * Written on the worker thread and read by the UI runnable of taskGetAmigos; a later call
     * overwrites it.
     */
    private Response response;
    public Typeface heroFont;


    public AmigosFragment() {
    }

    /**
     * The user travels as a Serializable argument under "utilizador", so it is still there when
     * the system recreates the fragment and setupVariables reads it back.
     */
    public static AmigosFragment newInstance(Usuario user) {
        AmigosFragment fragment = new AmigosFragment();
        Bundle args = new Bundle();

        args.putSerializable("utilizador", user);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_amigos, container, false);

        setup(v);

        return v;
    }

    // Configuracoes iniciais
    public void setup(View v) {
        setupVariables(v);
        setupRecycler();
        taskGetAmigos();
    }

    public void setupVariables(View v) {
        // Requires the fragment to come from newInstance; with no arguments, getArguments() is
        // null and this throws.
        utilizador = (Usuario) getArguments().getSerializable("utilizador");

        // Pegando componentes de tela
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerAmigos);
        header = (RecyclerViewHeader) v.findViewById(R.id.header_amigos);
        failedView = (LinearLayout) v.findViewById(R.id.failed_amigos);
        emptyView = (LinearLayout) v.findViewById(R.id.empty_amigos);
        emptyImage = (ImageView) v.findViewById(R.id.empty_amigos_imageView);
        headerText = (TextView) v.findViewById(R.id.header_amigos_text);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar_amigos);

        // The same "prefs" file is handed to the adapter in setupRecycler, so this must run first.
        sharedPrefs = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        heroFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Hero.otf");
        headerText.setTypeface(heroFont);

        amigosBuscados = new ArrayList<>();

        IconicsDrawable loveIcon = new IconicsDrawable(getActivity())
                .icon(CommunityMaterial.Icon.cmd_account_alert)
                .color(getResources().getColor(R.color.colorAccentDark))
                .sizeDp(128);
        emptyImage.setImageDrawable(loveIcon);
    }

    // Configuracao inicial da lista
    public void setupRecycler() {
        // A span count of 1 makes the grid a plain vertical list.
        layoutManager = new GridLayoutManager(getActivity(), 1);
        amigosAdapter = new AmigosAdapter(getActivity(), amigosBuscados, this, sharedPrefs);
        amigosAdapter.setOnItemClickListener(new AmigosAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Rejects -1 and any index left stale by a reload that shrank the list.
                if (position >= 0 && position < amigosBuscados.size()) {
                    Intent transition = new Intent(getActivity(), PerfilActivity.class);
                    Amigo amigo = amigosBuscados.get(position);
                    // Copies the friend's fields into a Usuario, because PerfilActivity is given
                    // the profile to show as a Usuario extra.
                    Usuario alt = new Usuario(amigo.getId(), amigo.getNome(), amigo.getImagem_foto(),
                            amigo.getImagem_capa(), amigo.getExperiencia(), amigo.getNivel(),
                            amigo.isPremium(), amigo.getExpira_premium(), amigo.getUltima_sessao(),
                            amigo.isPerfil_privado(), amigo.isPerfil_privado());

                    transition.putExtra("usuario", alt);
                    transition.putExtra("utilizador", utilizador);
                    startActivity(transition);
                }
            }
        });

        // Fixed size tells the RecyclerView that changes to its items do not alter its own size,
        // so it skips measuring itself again for them.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new SpacesItemBottom(2));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(amigosAdapter);
        header.attachTo(recyclerView);
    }

    public void organizeAmigos() {
        ArrayList<Amigo> altAmigos = new ArrayList<>();
        ArrayList<Amigo> altNaoAceitos = new ArrayList<>();
        ArrayList<Amigo> altFinal = new ArrayList<>();

        // Keeps an entry when another user sent it, or when this user sent it and it was accepted;
        // this user's own unanswered requests are dropped. For example, with user id 7: an entry
        // sent by 3 and not accepted goes to pending, one sent by 7 and accepted goes to friends,
        // and one sent by 7 and not accepted is removed.
        for (Amigo amigo : amigosBuscados) {
            if (!amigo.getUsuario_enviou_id().equals(utilizador.getId())
                    || (amigo.getUsuario_enviou_id().equals(utilizador.getId()) && amigo.getAmizade_status())) {
                if (amigo.getAmizade_status())
                    altAmigos.add(amigo);
                else
                    altNaoAceitos.add(amigo);
            }
        }

        // Pending requests come first, then accepted friends, with each group keeping the server's
        // order.
        altFinal.addAll(altNaoAceitos);
        altFinal.addAll(altAmigos);

        // Refilled in place rather than replaced, so the field keeps pointing at the same list
        // object.
        amigosBuscados.clear();
        amigosBuscados.addAll(altFinal);
    }

    // Tarefa que ira se conectar ao servidor e buscar a solicitacao de dados
    public void taskGetAmigos() {
        progressBar.setVisibility(View.VISIBLE);

        // The service call runs off the main thread, because Android does not allow network access
        // on it.
        Thread taskGetAmigos = new Thread() {
            @Override
            public void run() {
                super.run();

                response = UsuarioService.findAmigosByUser(String.valueOf(utilizador.getId()));

                if (response != null) {
                    // On a null response, the previous list is kept and the retry below reloads
                    // it.
                    amigosBuscados = response.getAmigos();
                }

                // getActivity() returns null once the fragment is detached; the result is then
                // dropped and nothing on screen changes.
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);

                            if (response != null) {

                                // Runs for every non-null response, before the status is checked,
                                // so both branches see the filtered list.
                                organizeAmigos();

                                if ("OK".equals(response.getStatus())) {

                                    failedView.setVisibility(View.GONE);
                                    amigosAdapter.updateContent(amigosBuscados);

                                    // Checked after filtering, so a list that holds only this
                                    // user's own unanswered requests shows the empty view.
                                    if (amigosBuscados.size() == 0) {
                                        recyclerView.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        emptyView.setVisibility(View.GONE);
                                    }

                                    // Caso o servidor esteja online, porem, a solicitacao deu errada
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    failedView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                    // A failed status also empties the adapter, so no stale rows
                                    // stay behind the failure view.
                                    amigosAdapter.updateContent(new ArrayList<Amigo>());
                                }
                            } else {
                                // Caso o servidor esteja offline, ira tentar se conectar novamente
                                taskGetAmigos();
                            }
                        }
                    });
                }
            }
        };

        taskGetAmigos.start();
    }

    /**
     * On any non-null response the whole list is reloaded, and that reload hides the progress bar
     * again. Only an "OK" status is told as accepted.
     */
    public void taskAceitarAmizade(final String amizade_id) {
        progressBar.setVisibility(View.VISIBLE);

        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();

                // A local response rather than the field, so this result cannot overwrite the one
                // a running taskGetAmigos reads.
                final Response response = UsuarioService.aceitarAmigo(amizade_id);

                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (response != null) {
                                // The reload only starts its thread here, so the toast shows
                                // before the new list arrives.
                                taskGetAmigos();
                                if ("OK".equals(response.getStatus()))
                                    Toast.makeText(activity, "Amizade aceita com sucesso!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        };

        t.start();
    }

    /**
     * Same flow as taskAceitarAmizade: any non-null response reloads the list, and an "OK" one
     * shows the toast.
     */
    public void taskDeletarPessoa(final String amizade_id) {
        progressBar.setVisibility(View.VISIBLE);

        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();

                final Response response = UsuarioService.deletarAmigo(amizade_id);

                // If the fragment is detached when the call returns, the list is not reloaded.
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (response != null) {
                                taskGetAmigos();
                                if ("OK".equals(response.getStatus()))
                                    Toast.makeText(activity, "Amizade recusada com sucesso!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        };

        t.start();
    }
}
