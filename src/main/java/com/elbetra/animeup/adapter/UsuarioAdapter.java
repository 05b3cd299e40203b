/*
 * Turns a list of users into RecyclerView cards that show a cover image, a rounded profile photo,
 * the name in the Hero font and the level number. The adapter keeps its own list, filled by the
 * constructor and replaced by updateContent, which also resets the entry animation. Each bind
 * reads two SharedPreferences flags to decide whether Picasso fetches the cover and the photo,
 * with its memory and network caches skipped. Rows scale in the first time their position is
 * reached, tracked by lastPosition. Taps on a row's inner holder view go to the registered
 * listener with the adapter position.
 */
package com.elbetra.animeup.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elbetra.animeup.R;
import com.elbetra.animeup.model.Usuario;
import com.elbetra.animeup.utils.Rounded;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class UsuarioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Filled by copying from the caller's list, so adding or removing items in that list later has
     * no effect here until updateContent is called.
     */
    private List<Usuario> usuarios = new ArrayList<>();
    OnItemClickListener itemClickListener;
    public Typeface heroFont;
    /**
     * Highest position animated so far; -1 means none, so position 0 animates on the first bind.
     */
    int lastPosition = -1;
    private Context context;
    private SharedPreferences sharedPrefs;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView capaUsuario, fotoUsuario;
        public TextView nomeUsuario, nivelUsuario;
        public FrameLayout card;
        public View mainHolderAnime;

        public ViewHolder(View itemView) {
            super(itemView);

            card = (FrameLayout) itemView.findViewById(R.id.usuario_card);
            mainHolderAnime = (View) itemView.findViewById(R.id.mainHolderUsuario);
            capaUsuario = (ImageView) itemView.findViewById(R.id.capa_usuario_card);
            fotoUsuario = (ImageView) itemView.findViewById(R.id.foto_usuario_card);
            nomeUsuario = (TextView) itemView.findViewById(R.id.nome_usuario_card);
            nivelUsuario = (TextView) itemView.findViewById(R.id.nivel_usuario_card);

            // Only taps on this inner view count, but the listener is handed the whole itemView.
            mainHolderAnime.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is
                // being removed; the value is passed on unchecked.
                itemClickListener.onItemClick(itemView, getAdapterPosition());
            }
        }

        public void clearAnimation() {
            itemView.clearAnimation();
        }
    }

    public UsuarioAdapter(Context context, List<Usuario> usuarios, SharedPreferences sharedPrefs) {
        this.context = context;
        this.usuarios.addAll(usuarios);
        this.sharedPrefs = sharedPrefs;
        heroFont = Typeface.createFromAsset(context.getAssets(), "fonts/Hero.otf");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.adapter_usuario, null);
        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            Usuario usuario = usuarios.get(position);

            // Both flags default to true when the preference was never saved, so images load
            // unless they were turned off.
            boolean imagensDownloadFotos = sharedPrefs.getBoolean("downloadImagemFotos", true);
            boolean imagensDownloadCapas = sharedPrefs.getBoolean("downloadImagemCapas", true);

            //Caso o usuario nao use o download das capas entao irá sair a capa default
            if(imagensDownloadCapas) {
                if (usuario.getImagem_capa() != null) {
                    // NO_CACHE on memory and network means each bind fetches the cover again
                    // instead of reusing a cached copy.
                    Picasso.with(context).load(usuario.getImagem_capa())
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(((ViewHolder) holder).capaUsuario);
                } else {
                    // With no cover URL, or with covers turned off below, the bundled default
                    // cover is shown at 1000 by 500 pixels.
                    Picasso.with(context).load(R.drawable.capa_default)
                            .resize(1000, 500)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(((ViewHolder) holder).capaUsuario);
                }
            } else {
                Picasso.with(context).load(R.drawable.capa_default)
                        .resize(1000, 500)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(((ViewHolder) holder).capaUsuario);
            }

            //Caso o usuario nao use o download das fotos não irá aparecer a imagem
            // Cleared first, so with photos off or no URL a recycled row shows no photo.
            Picasso.with(context).cancelRequest(((ViewHolder) holder).fotoUsuario);
            ((ViewHolder) holder).fotoUsuario.setImageDrawable(null);
            if (imagensDownloadFotos) {
                // A null photo URL leaves the view empty after the clearing above.
                if (usuario.getImagem_foto() != null) {
                    Picasso.with(context).load(usuario.getImagem_foto())
                            .transform(new Rounded(200, Rounded.Corners.ALL))
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(((ViewHolder) holder).fotoUsuario);
                }
            }

            ((ViewHolder) holder).nomeUsuario.setText(usuario.getNome());
            ((ViewHolder) holder).nomeUsuario.setTypeface(heroFont);
            ((ViewHolder) holder).nivelUsuario.setText(String.valueOf(usuario.getNivel()));
        } catch (Exception e) {
            // Any exception while binding, such as a position outside the list, shows this toast
            // and leaves the row partly bound; the entry animation below still runs.
            Toast.makeText(context, "Oops! Ocorreu um erro... Por favor recarregue a lista.", Toast.LENGTH_SHORT).show();
        }

        setAnimation(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return usuarios.size();
    }

    /**
     * Clears a running scale animation when the row leaves the window, so a recycled view does not
     * carry it over.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        ((ViewHolder) holder).clearAnimation();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void updateContent(List<Usuario> content) {
        // An empty content list is ignored and the current rows stay; a null one throws on size().
        // Resetting lastPosition lets rows animate again after the refresh.
        if (this.usuarios != null && content.size() > 0) {
            usuarios.clear();
            usuarios.addAll(content);
            lastPosition = -1;
            notifyDataSetChanged();
        }
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Verifica se a posicao definida e maior que a ultima posicao, para nao repetir a animacao
        if (position > lastPosition) {
            // Scales both axes from 0 to full size around the view's centre.
            ScaleAnimation anim = new ScaleAnimation(
                    0.0f, 1.0f, 0.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            );
            anim.setDuration(new Random().nextInt(501));//to make duration random number between [0,501)
            viewToAnimate.startAnimation(anim);
            lastPosition = position;
        }
    }
}
