/*
 * Lists the comments of a post inside PostActivity: author photo rounded, author name, text and
 * formatted date. A delete control is shown only when the logged-in user wrote the comment or owns
 * the post. Tapping the photo or the name asks the activity to look up that user. Deleting calls
 * PostService off the UI thread, then on the UI thread removes the comment from the adapter's and
 * the activity's lists and refreshes the rows. The Context given to the constructor must be the
 * PostActivity, because it is cast for its progress bar, its comment list and runOnUiThread.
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
import android.widget.TextView;

import com.elbetra.animeup.R;
import com.elbetra.animeup.activity.PostActivity;
import com.elbetra.animeup.model.Comentario;
import com.elbetra.animeup.model.Response;
import com.elbetra.animeup.model.Usuario;
import com.elbetra.animeup.service.PostService;
import com.elbetra.animeup.utils.Rounded;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ComentarioAdapter extends RecyclerView.Adapter<ComentarioAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied, until updateContent swaps in a new list.
     */
    private List<Comentario> comentarios;
    private Usuario utilizador;
    private Response response;
    /**
     * Id of the post's owner; when it equals the logged-in user's id, the delete control shows on
     * every comment.
     */
    public Long id_dono;
    public PostActivity delegate;
    public int lastPosition = -1;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public ComentarioAdapter(Context context, PostActivity delegate, List<Comentario> comentario, Usuario utilizador, Long id_dono) {
        this.context = context;
        this.comentarios = comentario;
        this.utilizador = utilizador;
        this.id_dono = id_dono;
        this.delegate = delegate;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // criar o holder, carregar o xml que representam os blocos e converter em views
        View commentLayout = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_comentario, null);
        ViewHolder viewHolder = new ViewHolder(commentLayout);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // para cada item da lista, inserir os dados obtidos anteriormente dentro dos blocos individuais
        final Comentario comentario = comentarios.get(position);
        // No cache policy is set, so Picasso's default caches are used for author photos.
        Picasso.with(context).load(comentario.getUsuario_foto()).transform(new Rounded(200, Rounded.Corners.ALL)).into(holder.fotoUsuario);
        holder.nomeUsuario.setText(comentario.getUsuario_nome());
        holder.texto.setText(comentario.getTexto());
        // A new formatter per bind renders the date as 24-hour hours:minutes followed by
        // day/month/year, in the device's default time zone.
        holder.data.setText(new SimpleDateFormat("HH:mm dd/MM/yyyy").format(comentario.getData()));

        // Ids are compared with equals, so boxed Long values match by value. Example: user 7,
        // comment author 9, post owner 7: the first test is true but the second is false, so the
        // delete control is shown.
        if (!utilizador.getId().equals(comentario.getUsuario_id()) && !utilizador.getId().equals(id_dono)) {
            holder.excluirLayout.setVisibility(View.GONE);
        }

        else {
            holder.excluirLayout.setVisibility(View.VISIBLE);
            // The listener captures this row's comment, so deleting always targets the comment
            // bound last to this holder.
            holder.excluirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    taskDeleteComentario(comentario);
                }
            });
        }

        holder.fotoUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Photo and name taps both pass the author's id as a string to the activity's
                // lookup.
                delegate.taskFindUsuario(String.valueOf(comentario.getUsuario_id()));
            }
        });

        holder.nomeUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.taskFindUsuario(String.valueOf(comentario.getUsuario_id()));
            }
        });

        // Every bind ends here, so visibility of the delete control is decided before the row
        // animates.
        setAnimation(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return comentarios.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView fotoUsuario;
        TextView nomeUsuario;
        TextView texto;
        TextView data;
        LinearLayout excluirLayout;
        TextView excluirButton;

        public ViewHolder(View itemView) {
            super(itemView);
            fotoUsuario = (ImageView) itemView.findViewById(R.id.foto_usuario_comentario_adapter);
            nomeUsuario = (TextView) itemView.findViewById(R.id.nome_usuario_comentario_adapter);
            texto = (TextView) itemView.findViewById(R.id.texto_comentario_adapter);
            data = (TextView) itemView.findViewById(R.id.data_comentario_adapter);
            excluirLayout = (LinearLayout) itemView.findViewById(R.id.excluir_layout);
            excluirButton = (TextView) itemView.findViewById(R.id.excluir_comentario_button);
        }

        public void clearAnimation() {
            itemView.clearAnimation();
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        holder.clearAnimation();
    }


    /**
     * Accepts an empty list, which clears all rows. lastPosition is not reset, so only positions
     * beyond the highest one animated so far scale in afterwards.
     */
    public void updateContent(List<Comentario> content) {
        if (content != null && this.comentarios != null) {
            this.comentarios = new ArrayList<>();
            this.comentarios.addAll(content);
            notifyDataSetChanged();
        }
    }

    // animar o aparecimento dos blocos
    private void setAnimation(View viewToAnimate, int position)
    {
        // Example: with comments 0 to 4 shown lastPosition is 4; rebinding 2 skips the effect, a
        // new comment at 5 animates and sets it to 5.
        if (position > lastPosition)
        {
            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(new Random().nextInt(501));
            viewToAnimate.startAnimation(anim);
            lastPosition = position;
        }
    }

    /**
     * The progress bar is shown on the calling thread before the background thread starts, so the
     * caller must be on the UI thread.
     */
    public void taskDeleteComentario(final Comentario comentario) {

        ((PostActivity) context).progressBar.setVisibility(View.VISIBLE);

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // The network call runs off the UI thread. Its result is kept in a local that only
                // this call's UI runnable reads.
                final Response response = PostService.deletarComentario(String.valueOf(comentario.getId()));

                // The UI runnable is posted only when the context is present; the progress bar is
                // hidden there on success and failure alike.
                if(context != null){
                    ((PostActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((PostActivity) context).progressBar.setVisibility(View.GONE);

                            // Any other outcome, a null response or a status other than "OK",
                            // hides the progress bar and leaves both lists unchanged, with no
                            // message to the user.
                            if (response != null && "OK".equals(response.getStatus())) {
                                // On success the comment is removed from both the adapter's list
                                // and the activity's list, matched by equals, on the UI thread.
                                ComentarioAdapter.this.comentarios.remove(comentario);
                                ((PostActivity) context).comentarios.remove(comentario);
                                // updateContent builds its own list from this copy and calls
                                // notifyDataSetChanged, so the deleted row disappears.
                                List<Comentario> n = new ArrayList<>();
                                n.addAll(ComentarioAdapter.this.comentarios);
                                updateContent(n);
                            }
                        }
                    });
                }
            }
        };
        // Each delete tap starts its own thread, so several deletes can be in flight at once.
        thread.start();
    }
}
