/*
 * Shows friends (Amigo) as RecyclerView rows: a cover image, a rounded profile photo, the name in
 * a font from the app's assets, and the level. Rows whose getAmizade_status() is false also show
 * accept and reject buttons that call into the owning AmigosFragment. Two SharedPreferences flags,
 * read on every bind, decide whether cover and photo are downloaded. Rows scale in once as the
 * list is scrolled down; lastPosition records how far that has gone, and updateContent resets it.
 * Taps on a row's main holder go to the listener given to setOnItemClickListener.
 */
package com.elbetra.animeup.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.elbetra.animeup.R;
import com.elbetra.animeup.fragment.AmigosFragment;
import com.elbetra.animeup.model.Amigo;
import com.elbetra.animeup.utils.Rounded;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AmigosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter keeps its own list; the constructor and updateContent copy items into it, so
     * later changes to the caller's list do not show here until updateContent is called.
     */
    private List<Amigo> amigos = new ArrayList<>();
    private Context context;
    private SharedPreferences sharedPrefs;
    private Fragment fragment;
    public Typeface heroFont;
    /**
     * Highest position that has already run the entry animation; -1 means no row has animated yet.
     */
    int lastPosition = -1;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Stays null until setOnItemClickListener is called; row taps are ignored until then.
     */
    OnItemClickListener itemClickListener;

    public AmigosAdapter(Context context, List<Amigo> amigos, Fragment fragment, SharedPreferences sharedPrefs) {
        this.context = context;
        this.amigos.addAll(amigos);
        this.fragment = fragment;
        this.sharedPrefs = sharedPrefs;
        // The font is loaded once per adapter and applied to every name in onBindViewHolder.
        heroFont = Typeface.createFromAsset(context.getAssets(),"fonts/Hero.otf");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // criar o holder, carregar os xml que representam os blocos e converter em views
        View adapterLayout = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_amigos, null);
        RecyclerView.ViewHolder viewHolder = new ViewHolder(adapterLayout);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // para cada item da lista, inserir os dados obtidos anteriormente dentro dos blocos individuais

        try {
            // The whole bind sits in a try block: any exception shows a toast and leaves the row
            // as far as it was filled, and the animation below still runs.
            final Amigo amigo = amigos.get(position);

            // Both flags default to true when unset, and because they are read on every bind, a
            // change applies to rows bound after it.
            boolean downloadImagemFotos = sharedPrefs.getBoolean("downloadImagemFotos", true);
            boolean downloadImagemCapas = sharedPrefs.getBoolean("downloadImagemCapas", true);

            if (downloadImagemCapas) {
                // The cover comes from the friend's URL only when the cover flag is on and a URL
                // exists; in both other cases the bundled default, resized to 1000x500, is shown.
                if (amigo.getImagem_capa() != null) {
                    // NO_CACHE on both memory and network policies means the image is fetched
                    // again on every bind instead of being served from Picasso's caches.
                    Picasso.with(context).load(amigo.getImagem_capa())
                            .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(((ViewHolder) holder).capaUsuario);
                } else {
                    Picasso.with(context).load(R.drawable.capa_default)
                            .resize(1000,500)
                            .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(((ViewHolder) holder).capaUsuario);
                }
            } else {
                Picasso.with(context).load(R.drawable.capa_default)
                        .resize(1000,500)
                        .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(((ViewHolder) holder).capaUsuario);
            }

            // Cleared first so a recycled row shows no other friend's photo.
            Picasso.with(context).cancelRequest(((ViewHolder) holder).fotoUsuario);
            ((ViewHolder) holder).fotoUsuario.setImageDrawable(null);
            // The photo is loaded only when the photo flag is on and a URL exists; otherwise the
            // view stays empty because of the clearing just above.
            if (downloadImagemFotos && amigo.getImagem_foto() != null) {
                Picasso.with(context).load(amigo.getImagem_foto())
                        .transform(new Rounded(200, Rounded.Corners.ALL))
                        .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(((ViewHolder) holder).fotoUsuario);
            }
            ((ViewHolder) holder).nomeUsuario.setText(amigo.getNome());
            ((ViewHolder) holder).nomeUsuario.setTypeface(heroFont);
            ((ViewHolder) holder).nivelUsuario.setText(String.valueOf(amigo.getNivel()));

            // Visibility is set in both branches, so a recycled row never keeps the buttons from a
            // friend it showed earlier. The click listeners capture this row's amigo, so each
            // button acts on the friendship bound last.
            if (!amigo.getAmizade_status()) {

                ((ViewHolder) holder).controleNaoAceito.setVisibility(View.VISIBLE);

                ((ViewHolder) holder).aceitarAmizadeButton.setImageDrawable(
                        new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_check_circle)
                                .color(context.getResources().getColor(R.color.md_green_500))
                                .sizeDp(35));
                ((ViewHolder) holder).recusarAmizadeButton.setImageDrawable(
                        new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_close_circle)
                                .color(context.getResources().getColor(R.color.md_red_500))
                                .sizeDp(35));

                ((ViewHolder) holder).aceitarAmizadeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((AmigosFragment) fragment).taskAceitarAmizade(String.valueOf(amigo.getAmizade_id()));
                    }
                });

                ((ViewHolder) holder).recusarAmizadeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((AmigosFragment) fragment).taskDeletarPessoa(String.valueOf(amigo.getAmizade_id()));
                    }
                });
            } else {
                ((ViewHolder) holder).controleNaoAceito.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {
            Toast.makeText(context, "Oops! Ocorreu um erro... Por favor recarregue a lista.", Toast.LENGTH_SHORT).show();
        }
        // Kept outside the try block so a row animates even when binding failed.
        setAnimation(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return amigos.size();
    }

    /**
     * Looks up each child view once per holder; only the main holder is made clickable, so taps
     * elsewhere on the card do not reach itemClickListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public FrameLayout card;
        public LinearLayout mainHolderAnime;
        public ImageView capaUsuario;
        public ImageView fotoUsuario;
        public TextView nomeUsuario;
        public TextView nivelUsuario;
        public LinearLayout controleNaoAceito;
        public ImageButton aceitarAmizadeButton;
        public ImageButton recusarAmizadeButton;

        public ViewHolder(View itemView) {
            super(itemView);
            card = (FrameLayout) itemView.findViewById(R.id.amigo_card);
            mainHolderAnime = (LinearLayout) itemView.findViewById(R.id.mainHolderAmigo);

            capaUsuario = (ImageView) itemView.findViewById(R.id.capa_amigo_card);
            fotoUsuario = (ImageView) itemView.findViewById(R.id.foto_amigo_card);
            nomeUsuario = (TextView) itemView.findViewById(R.id.nome_amigo_card);
            nivelUsuario = (TextView) itemView.findViewById(R.id.nivel_amigo_card);
            controleNaoAceito = (LinearLayout) itemView.findViewById(R.id.layout_controle_naoAceito);
            aceitarAmizadeButton = (ImageButton) itemView.findViewById(R.id.aceitar_amizade_button);
            recusarAmizadeButton = (ImageButton) itemView.findViewById(R.id.recusar_amizade_button);
            mainHolderAnime.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // Reports the whole row view, not the tapped child. getAdapterPosition can be
                // RecyclerView.NO_POSITION (-1) if the item was removed and the layout has not
                // caught up.
                itemClickListener.onItemClick(itemView, getAdapterPosition());
            }
        }

        public void clearAnimation()
        {
            itemView.clearAnimation();
        }
    }

    /**
     * Stops an unfinished scale animation when the row leaves the screen, so a recycled row does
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
     * An empty list is ignored and the old rows stay. Otherwise the rows are replaced and
     * lastPosition is reset to -1, so every row animates again as it is bound.
     */
    public void updateContent(List<Amigo> content) {
        if (this.amigos != null && content.size() > 0) {
            this.amigos.clear();
            this.amigos.addAll(content);
            lastPosition = -1;
            notifyDataSetChanged();
        }
    }

    // animar o aparecimento dos blocos
    private void setAnimation(View viewToAnimate, int position)
    {
        // Only positions past the highest one animated so far get the effect, so scrolling back up
        // shows rows without it. Example: after rows 0 to 5 are shown lastPosition is 5; binding 3
        // again does nothing, binding 6 animates and sets it to 6.
        if (position > lastPosition)
        {
            // Scales both axes from 0 to full size around the view's centre.
            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // nextInt(501) gives a random duration from 0 to 500 ms, so rows that appear together
            // finish at different moments; 0 makes the row appear at once.
            anim.setDuration(new Random().nextInt(501));
            viewToAnimate.startAnimation(anim);
            lastPosition = position;
        }
    }
}
