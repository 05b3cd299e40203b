/*
 * Binds a list of Episodio items to RecyclerView rows that show each episode's name, an optional
 * thumbnail loaded with Picasso, and a bookmark icon on the episode whose id matches the current
 * Bookmark. A row scales in only the first time a higher position is bound, which lastPosition
 * tracks. Taps on a row's main layout go, with the row's adapter position, to the listener given
 * to setOnItemClickListener. updateContent swaps in a copy of a new list, and updateBookmark
 * stores the new Bookmark and refreshes only the rows whose icon changes.
 */
package com.elbetra.animeup.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mikepenz.iconics.view.IconicsImageView;
import com.elbetra.animeup.R;
import com.elbetra.animeup.model.Bookmark;
import com.elbetra.animeup.model.Episodio;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Adapter para exibir/manipular episodios.
 */
public class EpisodioAdapter extends RecyclerView.Adapter<EpisodioAdapter.ViewHolder> {
    private Context context;
    private List<Episodio> episodios;
    private Bookmark bookmark;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    public int lastPosition = -1;
    /**
     * Null until setOnItemClickListener is called, and taps are ignored while it is null.
     */
    OnItemClickListener itemClickListener;
    ExecutorService executor;

    public EpisodioAdapter(Context context, List<Episodio> episodios, Bookmark bookmark) {
        this.context = context;
        this.episodios = episodios;
        this.bookmark = bookmark;
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(R.layout.adapter_episodio, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Episodio episodio = episodios.get(position);

        holder.nomeText.setText(episodio.getNome());
        // Objects.equals lets a null episode id or bookmark episode id compare without throwing;
        // with no Bookmark, every row hides the icon.
        if (bookmark != null && Objects.equals(episodio.getId(), bookmark.getEpisodio_id())) {
            holder.bookmark.setVisibility(View.VISIBLE);
        } else {
            // A recycled row must be reset here, or it would keep the icon of the episode it
            // showed before.
            holder.bookmark.setVisibility(View.GONE);
        }

        // Cleared first so a recycled row shows no other episode's picture.
        Picasso.with(context).cancelRequest(holder.imageView);
        holder.imageView.setImageDrawable(null);
        // When the image URL is null or empty, the row keeps the image view cleared above.
        if (episodio.getImagem() != null && !"".equals(episodio.getImagem())) {
            Picasso.with(context)
                    .load(episodio.getImagem())
                    .resize(600, 400)
                    .centerCrop()
                    .into(holder.imageView);
        }

        setAnimation(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return episodios.size();
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        holder.clearAnimation();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout mainHolderEpisodio;
        public TextView nomeText;
        public ImageView imageView;
        public IconicsImageView bookmark;
        public ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            mainHolderEpisodio = (LinearLayout)itemView.findViewById(R.id.mainHolderEpisodio);
            nomeText = (TextView)itemView.findViewById(R.id.nome_episodio);
            imageView = (ImageView)itemView.findViewById(R.id.image_video);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar_episodio);
            bookmark = (IconicsImageView)itemView.findViewById(R.id.bookmark);
            mainHolderEpisodio.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's position at tap time, which RecyclerView reports
            // as NO_POSITION while the row is not bound to a data position.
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

    public void updateContent(List<Episodio> eps) {
        // If either the new list or the current one is null, nothing changes and no refresh
        // happens. Otherwise the items are copied into a fresh list, so the caller's list object
        // is not kept.
        if (eps != null && episodios != null) {
            this.episodios = new ArrayList<>();
            this.episodios.addAll(eps);
            notifyDataSetChanged();
        }
    }

    /**
     * novaPosicao is the row of the newly bookmarked episode; idAntigo is the id of the episode
     * bookmarked before, or null if there was none.
     */
    public void updateBookmark(Bookmark newBookmark, int novaPosicao, Long idAntigo) {
        this.bookmark = newBookmark;

        boolean atualizouVarios = false;
        int posicaoAntiga = novaPosicao;

        if (idAntigo != null) {
            // Every episode is scanned, so if the old id occurs more than once, the last match
            // becomes posicaoAntiga.
            for (int i = 0; i < episodios.size(); i++){
                if (Objects.equals(episodios.get(i).getId(), idAntigo)) {
                    atualizouVarios = true;
                    posicaoAntiga = i;
                }
            }
        }

        // For example, moving the bookmark from the episode at row 2 to the one at row 5 refreshes
        // rows 5 and 2, hiding the old icon and showing the new one; if the old id is absent, only
        // the new row is refreshed.
        if (atualizouVarios) {
            notifyItemChanged(novaPosicao);
            notifyItemChanged(posicaoAntiga);
        } else {
            notifyItemChanged(novaPosicao);
        }
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Scrolling back up or binding a row again shows it without animation.
        if (position > lastPosition) {
            // Grows from zero to full size around the view's center.
            ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(new Random().nextInt(501));//to make duration random number between [0,501)
            viewToAnimate.startAnimation(anim);
            lastPosition = position;
        }
    }
}
