/*
 * Shows a list of filter options and applies a tapped one to the anime list held by MainActivity.
 * setupVariables uses the "tipo" argument to pick the column count and which CategoriaService list
 * to show. setupRecycler lays the options out in a vertical staggered grid and wires the clicks. A
 * click calls the matching task on the activity's animes fragment with the option's name and 0. It
 * then hides this fragment's root with a shrinking circular reveal and closes the activity's FAB
 * menu. The back FAB hides the same root and slides out of view while the list scrolls down.
 */
package com.elbetra.animeup.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionButton;
import com.elbetra.animeup.R;
import com.elbetra.animeup.activity.MainActivity;
import com.elbetra.animeup.adapter.FiltroAdapter;
import com.elbetra.animeup.model.Categoria;
import com.elbetra.animeup.service.CategoriaService;
import com.elbetra.animeup.utils.SpacesItemAll;

import java.util.List;

public class FiltroFragment extends Fragment {

    private List<Categoria> filtros;

    private RecyclerView recyclerView;
    private FloatingActionButton fabBack;
    StaggeredGridLayoutManager layoutManager;

    /**
     * These defaults are always replaced in setupVariables before the recycler is built.
     */
    private String tipo = "";
    private int colunas = 1;

    // Static - Nova instancia
    public static FiltroFragment newInstance(String tipo){
        FiltroFragment fragment = new FiltroFragment();
        Bundle args = new Bundle();
        args.putString("tipo", tipo);
        fragment.setArguments(args);
        return fragment;
    }

    public FiltroFragment() {
        // Requer construtor vazio
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_filtro, container, false);
        setup(root);
        return root;
    }

    public void setup(final View root){
        setupVariables(root);
        setupRecycler(root);

        fabBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFiltroContent(root);
            }
        });
    }

    // Inicializando as variaveis
    public void setupVariables(View root){
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerFiltros);
        fabBack = (FloatingActionButton) root.findViewById(R.id.fab_back);

        // newInstance must be given a non-null tipo, because contentEquals is called on it next.
        tipo = getArguments().getString("tipo");

        // "categoria" gives one column of categories and "az" gives three columns. Any other
        // value, including an unknown string, gives two columns from getFiltroAnos.
        if(tipo.contentEquals("categoria")){
            colunas = 1;
            filtros = CategoriaService.getFiltroCategorias();
        } else if(tipo.contentEquals("az")) {
            colunas = 3;
            filtros = CategoriaService.getFiltroAZ();
        } else {
            colunas = 2;
            filtros = CategoriaService.getFiltroAnos();
        }
    }

    // Inicializando o RecyclerView
    public void setupRecycler(final View root){
        layoutManager = new StaggeredGridLayoutManager(colunas, StaggeredGridLayoutManager.VERTICAL);
        FiltroAdapter filtroAdapter = new FiltroAdapter(getActivity(), filtros, tipo);
        filtroAdapter.setOnItemClickListener(new FiltroAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The cast expects a MainActivity host. The same tipo check as setupVariables
                // picks the task, so each list's names go to their own search.
                if(tipo.contentEquals("categoria"))
                    ((MainActivity) getActivity()).tabAdapter.animesFragment.taskCategoria(filtros.get(position).getNome(), 0);
                    // Tipo AZ
                else if(tipo.contentEquals("az"))
                    ((MainActivity) getActivity()).tabAdapter.animesFragment.taskAZ(filtros.get(position).getNome(), 0);
                    // Tipo Ano
                else
                    ((MainActivity) getActivity()).tabAdapter.animesFragment.taskAno(filtros.get(position).getNome(), 0);

                // The reveal starts before the FAB menu closes. Both run from the click, and
                // neither waits for the other.
                hideFiltroContent(root);
                ((MainActivity) getActivity()).fabMenu.close(true);

            }
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpacesItemAll(10));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(filtroAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy hides the back button. Zero or negative dy shows it, so any upward
                // or idle scroll event brings it back.
                if(dy > 0){
                    fabBack.hide(true);
                } else {
                    fabBack.show(true);
                }
            }
        });
    }

    /**
     * The circle is centred at (getRight(), getBottom()), which is the view's bottom-right corner
     * when the view sits at its parent's origin. It shrinks from twice the width to 0 over 400 ms,
     * so a 1080 px wide view starts at radius 2160. Setting GONE at the end removes the view from
     * layout and touches.
     */
    public void hideFiltroContent(final View view){
        int cx = view.getRight();
        int cy = view.getBottom();
        int initialRadius = view.getWidth() * 2;

        Animator anim;
        anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, initialRadius, 0);

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.GONE);
            }
        });

        anim.setDuration(400);
        anim.start();
    }
}
