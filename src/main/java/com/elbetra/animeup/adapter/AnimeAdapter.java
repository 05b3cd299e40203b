/*
 * Shows anime as grid tiles with title, rank and an image loaded by Picasso. Each tile's card
 * height is chosen from the column count: 4, 3 and 2 columns map to small, normal and large
 * dimension resources. There is one view type, returned by getItemViewType for every position.
 * updateContent replaces the list and restarts the entry animation, includeMoreContent appends
 * without restarting it, and changeVisualizacao changes the column count used by later binds.
 */
package com.elbetra.animeup.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.elbetra.animeup.R;
import com.elbetra.animeup.model.Anime;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AnimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Own list, filled by copying in the constructor, updateContent and includeMoreContent.
     */
    private List<Anime> animes = new ArrayList<>();
    private Context context;
    public int lastPosition = -1;
    /**
     * When false, no image request is made for any tile.
     */
    public boolean downloadImagemAnimes;
    /**
     * Only 2, 3 and 4 set a height in onBindViewHolder; any other value leaves the card with
     * whatever height it already had, including one set by an earlier bind on a recycled card.
     */
    public int colunas = 0;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    OnItemClickListener itemClickListener;

    /**
     * getItemViewType returns this for every position, so onCreateViewHolder always takes this
     * case and never returns null.
     */
    private static final int ANIME_VIEW_TYPE = 0;

    public AnimeAdapter(Context context, List<Anime> animes, int colunas, boolean downloadImagemAnimes) {
        this.context = context;
        this.animes.addAll(animes);
        this.colunas = colunas;
        this.downloadImagemAnimes = downloadImagemAnimes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // criar o holder, carregar os xml que representam os blocos e converter em views
        RecyclerView.ViewHolder viewHolder = null;
        switch (type) {
            case ANIME_VIEW_TYPE:
                View animeLayout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_anime, null);
                viewHolder = new ViewHolder(animeLayout);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // para cada item da lista, inserir os dados obtidos anteriormente dentro dos blocos individuais
        int type = getItemViewType(position);
        switch (type) {
            case ANIME_VIEW_TYPE:
                try {
                    final Anime anime = animes.get(position);
                    // Stays null when the anime has no image URL, and that null is what is passed
                    // to Picasso.
                    Uri uriToImage = null;

                    if (anime.getImagem_bloco() != null) {
                        uriToImage = Uri.parse(anime.getImagem_bloco());
                    }

                    // The card's own layout params are changed in place and then set back, so the
                    // new height is applied on the next layout pass.
                    ViewGroup.LayoutParams params = ((ViewHolder) holder).card.getLayoutParams();

                    if (colunas == 4) {
                        params.height = (int) context.getResources().getDimension(R.dimen.visualizacao_pequena);
                    } else if (colunas == 3) {
                        params.height = (int) context.getResources().getDimension(R.dimen.visualizacao_normal);
                    } else if (colunas == 2) {
                        params.height = (int) context.getResources().getDimension(R.dimen.visualizacao_grande);
                    }

                    ((ViewHolder) holder).card.setLayoutParams(params);

                    ((ViewHolder) holder).titleText.setText(anime.getNome());
                    ((ViewHolder) holder).rankText.setText(String.valueOf(anime.getRank()));

                    // When the flag is off the image view is not touched, so it keeps whatever it
                    // showed before.
                    if (downloadImagemAnimes) {
                        // No cache policy is given, so Picasso's default memory and disk caching
                        // apply, unlike the friend list's NO_CACHE loads.
                        Picasso.with(context).load(uriToImage).into(((ViewHolder) holder).imageAnime);
                    }

                    ((ViewHolder) holder).imageRank.setImageDrawable(
                            new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_eye)
                                    .color(context.getResources().getColor(R.color.white))
                                    .sizeDp(10));
                } catch (Exception e) {
                    Toast.makeText(context, "Oops! Ocorreu um erro... Por favor recarregue a lista.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // Runs after the switch, so the tile animates even when the bind threw and showed the
        // toast.
        setAnimation(holder.itemView, position);

    }

    @Override
    public int getItemCount() {
        return animes.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = ANIME_VIEW_TYPE;
        return viewType;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public RelativeLayout card;
        public LinearLayout mainHolderAnime;
        public LinearLayout titleHolderAnime;
        public TextView titleText;
        public TextView rankText;
        public ImageView imageAnime;
        public ImageView imageRank;

        public ViewHolder(View itemView) {
            super(itemView);
            card = (RelativeLayout) itemView.findViewById(R.id.anime_card);
            mainHolderAnime = (LinearLayout) itemView.findViewById(R.id.mainHolderAnime);
            titleHolderAnime = (LinearLayout) itemView.findViewById(R.id.titleHolderAnime);
            titleText = (TextView) itemView.findViewById(R.id.titleBloco);
            rankText = (TextView) itemView.findViewById(R.id.anime_rank);
            imageAnime = (ImageView) itemView.findViewById(R.id.imageBloco);
            imageRank = (ImageView) itemView.findViewById(R.id.anime_image_rank);
            mainHolderAnime.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(itemView, getAdapterPosition());
            }
        }

        public void clearAnimation()
        {
            itemView.clearAnimation();
        }
    }

    /**
     * Stops an unfinished scale animation when the tile leaves the screen, so a recycled tile does
     * not reappear half-scaled.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder)
    {
        ((ViewHolder) holder).clearAnimation();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * An empty list is ignored and the old tiles stay; otherwise tiles are replaced and
     * lastPosition goes back to -1 so all of them animate again.
     */
    public void updateContent(List<Anime> content) {
        if (this.animes != null && content.size() > 0) {
            this.animes.clear();
            this.animes.addAll(content);
            lastPosition = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends even an empty list. lastPosition is kept, so only appended tiles beyond the highest
     * animated position scale in, although notifyDataSetChanged rebinds every tile.
     */
    public void includeMoreContent(List<Anime> content) {
        this.animes.addAll(content);
        notifyDataSetChanged();
    }

    // animar o aparecimento dos blocos
    private void setAnimation(View viewToAnimate, int position) {
        // Example: with 20 tiles shown lastPosition is 19; after 10 more are appended, binding
        // position 20 animates, while rebinding positions 0 to 19 does not.
        if (position > lastPosition) {
            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(new Random().nextInt(501));
            viewToAnimate.startAnimation(anim);
            lastPosition = position;
        }
    }

    /**
     * Only stores the count; tiles already on screen keep their height until they are bound again.
     */
    public void changeVisualizacao(int colunas){
        this.colunas = colunas;
    }
}
