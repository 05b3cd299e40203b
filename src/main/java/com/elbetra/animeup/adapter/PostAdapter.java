/*
 * Shows feed posts in a RecyclerView, each with the author's photo and name, a formatted date,
 * text, an optional image, like and comment counts, and a like toggle. It also shows a delete
 * button on the current user's own posts and a preview of the post's latest comment. Tapping the
 * body, the comment preview or the comment button opens PostActivity with the user and the post as
 * extras, and the comment button also sets a focus flag. Deletion is handed to the PostsFragment
 * delegate. Likes go through taskCurtir, which calls the service on a background thread and
 * applies the result on the UI thread of MainActivity, so the context must be that activity.
 * updateContent replaces the list and includeMoreContent appends to it.
 */
package com.elbetra.animeup.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.elbetra.animeup.R;
import com.elbetra.animeup.activity.MainActivity;
import com.elbetra.animeup.activity.PostActivity;
import com.elbetra.animeup.fragment.PostsFragment;
import com.elbetra.animeup.model.Post;
import com.elbetra.animeup.model.Response;
import com.elbetra.animeup.model.Usuario;
import com.elbetra.animeup.service.PostService;
import com.elbetra.animeup.utils.Rounded;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Adapter para exibir/manipular posts do feed.
 */
public class PostAdapter extends RecyclerView.Adapter<PostAdapter.ViewHolder> {
    private Context context;
    private List<Post> posts;
    /**
     * The logged-in user: its id decides which posts show the delete button, it is sent with like
     * requests, and the object is passed to PostActivity.
     */
    public Usuario utilizador;
    /**
     * Receives delete requests from each row's delete button through taskDeletePost.
     */
    public PostsFragment delegate;
    public Response response;
    public Typeface heroFont;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    public int lastPosition = -1;

    public PostAdapter(Context context, PostsFragment delegate, List<Post> posts, Usuario utilizador) {
        this.context = context;
        this.posts = posts;
        this.utilizador = utilizador;
        this.delegate = delegate;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(R.layout.adapter_post, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Post post = posts.get(position);
        heroFont = Typeface.createFromAsset(context.getAssets(), "fonts/Hero.otf");

        // Rows are recycled, so the preview is hidden first and shown again below only when this
        // post has a latest comment. This way a row never keeps another post's comment.
        holder.comentarioContent.setVisibility(View.GONE);

        Picasso.with(context)
                .load(post.getUsuario_foto())
                .transform(new Rounded(200, Rounded.Corners.ALL))
                .into(holder.fotoUsuario);
        holder.nomeUsuario.setText(post.getUsuario_nome());
        // Formats the time as hour:minute followed by day/month/year, using the device's default
        // locale and time zone.
        holder.dataPost.setText(new SimpleDateFormat("HH:mm dd/MM/yyyy").format(post.getData()));

        holder.textoPost.setText(post.getTexto());

        // When the image URL is null or empty, the image view is collapsed so no blank area is
        // left.
        if (post.getImagem() != null && !"".equals(post.getImagem())) {
            holder.imagemPost.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(post.getImagem())
                    .into(holder.imagemPost);
        } else {
            holder.imagemPost.setVisibility(View.GONE);
        }

        holder.quantidadeCurtidas.setText(String.valueOf(post.getQuantidadeCurtidas()));
        holder.quantidadeComentarios.setText(String.valueOf(post.getQuantidadeComentarios()));

        // Must run on every bind, because it replaces the like icon and the click listener left by
        // the post this row showed before.
        setupCurtida(holder, post);

        // utilizador and its id must not be null, since equals is called directly on that id.
        if (utilizador.getId().equals(post.getUsuario_id())) {
            holder.excluirButton.setVisibility(View.VISIBLE);
            holder.excluirButton.setImageDrawable(new IconicsDrawable(context)
                    .icon(CommunityMaterial.Icon.cmd_delete)
                    .color(context.getResources().getColor(R.color.colorPrimaryLight))
                    .sizeDp(20));
            holder.excluirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The post deleted is the one captured by this bind; the delegate does the
                    // deletion itself.
                    delegate.taskDeletePost(post);
                }
            });
        } else {
            holder.excluirButton.setVisibility(View.GONE);
        }

        holder.comentarImagem.setImageDrawable(new IconicsDrawable(context)
                .icon(CommunityMaterial.Icon.cmd_comment_outline)
                .color(context.getResources().getColor(R.color.colorPrimaryLight))
                .sizeDp(20));

        holder.compartilharImagem.setImageDrawable(new IconicsDrawable(context)
                .icon(CommunityMaterial.Icon.cmd_share)
                .color(context.getResources().getColor(R.color.colorPrimaryLight))
                .sizeDp(20));

        holder.comentarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PostActivity.class);
                intent.putExtra("utilizador", utilizador);
                intent.putExtra("post", post);
                // Only the comment button sets this extra; the body and preview taps open the same
                // screen without it.
                intent.putExtra("focus", true);
                context.startActivity(intent);
            }
        });

        holder.compartilharButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Em desenvolvimento", Toast.LENGTH_SHORT).show();
            }
        });
        holder.compartilharButton.setVisibility(View.GONE);

        // The preview's photo, author name and text all come from the post's latest comment.
        if (post.getLastComentario() != null) {
            holder.comentarioContent.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(post.getLastComentario().getUsuario_foto())
                    .transform(new Rounded(200, Rounded.Corners.ALL))
                    .into(holder.fotoUsuarioComentario);
            holder.nomeUsuarioComentario.setText(post.getLastComentario().getUsuario_nome());
            holder.textoComentario.setText(post.getLastComentario().getTexto());
        }

        holder.postCorpo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            Intent intent = new Intent(context, PostActivity.class);
            intent.putExtra("utilizador", utilizador);
            intent.putExtra("post", post);
            context.startActivity(intent);
            }
        });

        holder.comentarioContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PostActivity.class);
                intent.putExtra("utilizador", utilizador);
                intent.putExtra("post", post);
                context.startActivity(intent);
            }
        });

        setAnimation(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        holder.clearAnimation();
    }

    class ViewHolder extends RecyclerView.ViewHolder  {
        LinearLayout postCorpo;
        ImageView fotoUsuario;
        TextView nomeUsuario;
        TextView dataPost;
        TextView textoPost;
        ImageView imagemPost;
        TextView quantidadeCurtidas;
        TextView quantidadeComentarios;
        LinearLayout curtirButton;
        LinearLayout comentarButton;
        LinearLayout compartilharButton;
        ImageView curtirImagem;
        ImageView comentarImagem;
        ImageView compartilharImagem;
        ImageButton excluirButton;
        LinearLayout buttonsBar;
        ProgressBar progressComentario;
        LinearLayout comentarioContent;
        ImageView fotoUsuarioComentario;
        TextView nomeUsuarioComentario;
        TextView textoComentario;

        ViewHolder(View itemView) {
            super(itemView);
            postCorpo = (LinearLayout) itemView.findViewById(R.id.post_corpo);
            fotoUsuario = (ImageView) itemView.findViewById(R.id.foto_usuario_post);
            nomeUsuario = (TextView) itemView.findViewById(R.id.nome_usuario_post);
            dataPost = (TextView) itemView.findViewById(R.id.data_post);
            textoPost = (TextView) itemView.findViewById(R.id.texto_post);
            imagemPost = (ImageView) itemView.findViewById(R.id.imagem_post);
            quantidadeCurtidas = (TextView) itemView.findViewById(R.id.curtidas_post);
            quantidadeComentarios = (TextView) itemView.findViewById(R.id.comentarios_post);
            curtirButton = (LinearLayout) itemView.findViewById(R.id.curtir_button);
            comentarButton = (LinearLayout) itemView.findViewById(R.id.comentar_button);
            compartilharButton = (LinearLayout) itemView.findViewById(R.id.compartilhar_button);
            curtirImagem = (ImageView) itemView.findViewById(R.id.curtir_imagem);
            comentarImagem = (ImageView) itemView.findViewById(R.id.comentar_imagem);
            compartilharImagem = (ImageView) itemView.findViewById(R.id.compartilhar_imagem);
            excluirButton = (ImageButton) itemView.findViewById(R.id.excluir_post_button);
            buttonsBar = (LinearLayout) itemView.findViewById(R.id.buttons_bar);
            progressComentario = (ProgressBar) itemView.findViewById(R.id.progress_post_comentario);
            comentarioContent = (LinearLayout) itemView.findViewById(R.id.content_comentarios);
            fotoUsuarioComentario = (ImageView) itemView.findViewById(R.id.foto_usuario_comentario);
            nomeUsuarioComentario= (TextView) itemView.findViewById(R.id.nome_usuario_comentario);
            textoComentario= (TextView) itemView.findViewById(R.id.texto_comentario);
        }

        void clearAnimation() {
            itemView.clearAnimation();
        }
    }

    /**
     * Shows a filled red heart for a liked post and an outlined one otherwise. The click listener
     * flips the icon at once, before the server answers, and then calls taskCurtir. The listener
     * captures this holder and post, so it has to be reinstalled on every bind.
     */
    public void setupCurtida(final ViewHolder holder, final Post post) {
        if (post.isCurtido()) {
            holder.curtirImagem.setImageDrawable(new IconicsDrawable(context)
                    .icon(CommunityMaterial.Icon.cmd_heart)
                    .color(context.getResources().getColor(R.color.md_red_500))
                    .sizeDp(20));
            holder.curtirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.curtirImagem.setImageDrawable(new IconicsDrawable(context)
                            .icon(CommunityMaterial.Icon.cmd_heart_outline)
                            .color(context.getResources().getColor(R.color.colorPrimaryLight))
                            .sizeDp(20));
                    taskCurtir(holder, post);
                }
            });
        } else {
            holder.curtirImagem.setImageDrawable(new IconicsDrawable(context)
                    .icon(CommunityMaterial.Icon.cmd_heart_outline)
                    .color(context.getResources().getColor(R.color.colorPrimaryLight))
                    .sizeDp(20));
            holder.curtirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.curtirImagem.setImageDrawable(new IconicsDrawable(context)
                            .icon(CommunityMaterial.Icon.cmd_heart)
                            .color(context.getResources().getColor(R.color.md_red_500))
                            .sizeDp(20));
                    taskCurtir(holder, post);
                }
            });
        }
    }

    /**
     * Copies the given list into a new one, so later changes to the caller's list are not seen
     * here; a null argument makes addAll throw.
     */
    public void updateContent(List<Post> posts) {
        this.posts = new ArrayList<>();
        this.posts.addAll(posts);
        this.notifyDataSetChanged();
    }

    /**
     * Appends to the list currently held, then refreshes every row. That list is the one given to
     * the constructor unless updateContent has replaced it.
     */
    public void includeMoreContent(List<Post> posts) {
        this.posts.addAll(posts);
        this.notifyDataSetChanged();
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Only positions beyond the highest one already animated scale in from the center;
        // scrolling back shows rows without animation.
        if (position > lastPosition) {
            ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(new Random().nextInt(501));//to make duration random number between [0,501)
            viewToAnimate.startAnimation(anim);
            lastPosition = position;
        }
    }

    /**
     * The like button is disabled first, so a second tap cannot start another request while this
     * one runs. It is enabled again on the UI thread once the service call returns.
     */
    public void taskCurtir(final ViewHolder holder, final Post post) {
        holder.curtirButton.setClickable(false);

        Thread t = new Thread(){
            public void run(){
                super.run();

                // The network call runs on this worker thread, not the UI thread; both ids are
                // sent as strings.
                final Response response = PostService.controleCurtida(String.valueOf(utilizador.getId()), String.valueOf(post.getId()));

                // The cast requires the adapter to have been built with a MainActivity as its
                // context. The views are then updated on that activity's main thread.
                if (context != null) {
                    ((MainActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Enabled again before the response is checked, so the button works
                            // again whether or not the request succeeded.
                            holder.curtirButton.setClickable(true);

                            if (response != null) {
                                // On "OK", local state and count are toggled. For example, 10
                                // likes on an unliked post become 11 and liked. The rows are bound
                                // again, so the row that shows the post now, if any, gets the
                                // count and the listener for the opposite action.
                                if ("OK".equals(response.getStatus())) {
                                    if (post.isCurtido()) {
                                        post.setCurtido(false);
                                        post.setQuantidadeCurtidas(post.getQuantidadeCurtidas() - 1);
                                        Toast.makeText(context, "Post descurtido.", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, "Post curtido.", Toast.LENGTH_SHORT).show();
                                        post.setQuantidadeCurtidas(post.getQuantidadeCurtidas() + 1);
                                        post.setCurtido(true);
                                    }
                                    notifyDataSetChanged();
                                } else {
                                    // Any status other than "OK" leaves the post unchanged. The
                                    // icon is rebuilt from isCurtido, which undoes the flip made
                                    // in the click listener.
                                    if (post.isCurtido()) {
                                        holder.curtirImagem.setImageDrawable(new IconicsDrawable(context)
                                                .icon(CommunityMaterial.Icon.cmd_heart)
                                                .color(context.getResources().getColor(R.color.md_red_500))
                                                .sizeDp(20));
                                    } else {
                                        holder.curtirImagem.setImageDrawable(new IconicsDrawable(context)
                                                .icon(CommunityMaterial.Icon.cmd_heart_outline)
                                                .color(context.getResources().getColor(R.color.colorPrimaryLight))
                                                .sizeDp(20));
                                    }
                                    Toast.makeText(context, "Oops! Ocorreu algum erro ao curtir o post.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            }
        };
        t.start();
    }
}
