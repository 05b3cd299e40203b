/*
 * Binds Categoria filters to text rows and passes taps, with the row's adapter position, to an
 * optional listener. The tipo string sets both the column count, which is used only for text
 * gravity, and the entrance animation. "categoria" means one column and a slide-in from the left.
 * "az" means three columns, any other value means two, and both fade in. A row animates only when
 * it is bound at or beyond the last animated position.
 */
package com.elbetra.animeup.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elbetra.animeup.R;
import com.elbetra.animeup.model.Categoria;

import java.util.List;

/**
 * Adapter para exibir/manipular os filtros para anime.
 */
public class FiltroAdapter extends RecyclerView.Adapter<FiltroAdapter.ViewHolder>  {
    private Context context;
    private List<Categoria> filtros;
    /**
     * Highest position animated so far; starting at 0 still lets position 0 animate, because the
     * check below skips only smaller positions.
     */
    private int lastPosition = 0;

    /**
     * Read only by ViewHolder, to choose the label's gravity.
     */
    int colunas = 0;
    OnItemClickListener itemClickListener;
    String tipo = "";

    public FiltroAdapter(Context context, List<Categoria> filtros, String tipo) {
        this.context = context;
        this.filtros = filtros;
        this.tipo = tipo;

        // tipo must not be null, since contentEquals is called on it, and the match is exact and
        // case-sensitive.
        if (tipo.contentEquals("categoria")) {
            colunas = 1;
        } else if (tipo.contentEquals("az")) {
            colunas = 3;
        } else {
            colunas = 2;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(R.layout.adapter_filtro, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Categoria filtro = filtros.get(position);
        holder.filterText.setText(filtro.getNome());

        setAnimation(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return filtros.size();
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        holder.clearAnimation();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public FrameLayout mainHolderFiltro;
        public TextView filterText;

        public ViewHolder(View itemView) {
            super(itemView);
            mainHolderFiltro = (FrameLayout) itemView.findViewById(R.id.mainHolderFiltro);
            filterText = (TextView)itemView.findViewById(R.id.filter_text);

            // Multi-column grids center the label; the single-column category list aligns it to
            // the start edge.
            if (colunas > 1) {
                filterText.setGravity(Gravity.CENTER);
            } else {
                filterText.setGravity(Gravity.START);
            }

            mainHolderFiltro.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position comes from getAdapterPosition at tap time and can be NO_POSITION while
            // the row is not bound to a data position.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(itemView, getAdapterPosition());
            }
        }

        public void clearAnimation() {
            itemView.clearAnimation();
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    private void setAnimation(View viewToAnimate, int position) {
        // A position equal to lastPosition still animates, so binding the most recent row again
        // replays its animation.
        if (position < lastPosition) {
            return;
        }

        if (tipo.contentEquals("categoria")) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            // The duration uses lastPosition before it is updated. Binding position 4 right after
            // position 3 gives 500 + 3 * 50 = 650 ms.
            animation.setDuration(500 + lastPosition * 50);
            viewToAnimate.startAnimation(animation);
        } else {
            Animation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(500 + lastPosition * 50);
            viewToAnimate.startAnimation(fadeIn);
        }
        // Stored after the duration is computed, so each row's duration depends on the row
        // animated before it.
        lastPosition = position;
    }
}
