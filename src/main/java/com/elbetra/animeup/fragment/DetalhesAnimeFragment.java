/*
 * Shows the category and description text of one anime passed in through the fragment arguments.
 * newInstance stores the anime under "anime". onCreateView inflates the layout, and setup reads
 * the anime back, binds the two text views and fills them.
 */
package com.elbetra.animeup.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbetra.animeup.R;
import com.elbetra.animeup.model.Anime;

public class DetalhesAnimeFragment extends Fragment {

    private Anime anime;
    private TextView categorias, descricao;

    public static DetalhesAnimeFragment newInstance(Anime anime){
        DetalhesAnimeFragment detalhesAnimeFragment = new DetalhesAnimeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("anime", anime);
        detalhesAnimeFragment.setArguments(bundle);
        return detalhesAnimeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detalhes_anime, container, false);
        setup(view);
        return view;
    }

    public void setup(View root){
        setupVariables(root);
        setupDetalhes();
    }

    public void setupVariables(View view){
        // Expects the fragment to be made by newInstance; with no arguments or no anime stored,
        // this line or setupDetalhes throws.
        anime = (Anime) getArguments().getSerializable("anime");
        categorias = (TextView) view.findViewById(R.id.categorias_anime_detalhes);
        descricao = (TextView) view.findViewById(R.id.descricao_anime_detalhes);
    }

    public void setupDetalhes(){
        categorias.setText(anime.getCategorias());
        descricao.setText(anime.getDescricao());
    }
}
