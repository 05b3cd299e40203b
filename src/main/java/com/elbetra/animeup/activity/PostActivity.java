/*
 * Shows one post received in the launching intent, loads its comments, and lets the logged-in user
 * like it, comment on it, delete it if they wrote it, or open its author's profile. setup runs the
 * steps in a fixed order: read extras and bind views, fill the post, build the comment list, wire
 * the send button, then fetch the comments. Every network call runs on a new Thread, and its
 * result is handled inside runOnUiThread, where views and the shared comentarios list are changed.
 * A successful delete sets excluiu, and onDestroy then asks MainActivity's posts fragment to
 * reload its posts.
 */
package com.elbetra.animeup.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.elbetra.animeup.R;
import com.elbetra.animeup.adapter.ComentarioAdapter;
import com.elbetra.animeup.model.Comentario;
import com.elbetra.animeup.model.Post;
import com.elbetra.animeup.model.Response;
import com.elbetra.animeup.model.Usuario;
import com.elbetra.animeup.service.PostService;
import com.elbetra.animeup.service.UsuarioService;
import com.elbetra.animeup.utils.Rounded;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PostActivity extends AppCompatActivity {

    /**
     * Read from the "utilizador" extra. Its id decides whether the delete button is shown, and it
     * is sent with every comment and like request. setupPost calls getId on it directly, so the
     * extra must be present.
     */
    public Usuario utilizador;
    /**
     * Read from the "post" extra. taskCurtir changes its curtido flag and like count locally after
     * the server confirms, so this object always holds the state the footer shows.
     */
    public Post post;
    public Response response;
    /**
     * Created empty in setupVariables so the adapter can be built before any data arrives.
     * taskGetComentarios replaces it with the server list, and taskSaveComentario appends to it.
     */
    public List<Comentario> comentarios;
    public ProgressBar progressBar;
    public Typeface heroFont;
    public SharedPreferences sharedPrefs;
    /**
     * Becomes true only after the server confirms a delete. onDestroy reads it to decide whether
     * the feed needs reloading.
     */
    public boolean excluiu = false;

    //Componentes do Header do Post
    public ImageButton backButton;
    public ImageView fotoUsuario;
    public TextView nomeUsuario;
    public TextView dataPost;
    public TextView titlePost;

    //Componentes do corpo do Post
    public TextView textoPost;
    public ImageView imagemPost;

    //Componentes do Footer do post
    public TextView quantidadeCurtidas;
    public TextView quantidadeComentarios;
    public LinearLayout curtirButton;
    public LinearLayout comentarButton;
    public LinearLayout compartilharButton;
    public ImageView curtirImagem;
    public ImageView comentarImagem;
    public ImageView compartilharImagem;
    public ImageButton excluirButton;

    //Componentes do conteudo
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public ComentarioAdapter comentarioAdapter;
    public EditText inputComentario;
    public ImageButton submitComentario;
    public FrameLayout layoutInput;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setup, because setupVariables looks up every view by id in
        // it.
        setContentView(R.layout.activity_post);

        setup();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a confirmed delete triggers the reload. It reaches the feed through MainActivity's
        // static getInstance and its tab adapter's posts fragment.
        if (excluiu) {
            MainActivity.getInstance().tabAdapter.postsFragment.taskPosts();
        }
    }

    /**
     * Setup da activity
     */
    public void setup() {
        // Order matters. Every later step uses the views and extras bound here, and setupRecycler
        // needs the comentarios list created here. The fetch runs last, so the adapter already
        // exists when the result arrives.
        setupVariables();
        setupButton();
        setupPost();
        setupRecycler();
        setupInput();
        taskGetComentarios();
    }

    /**
     * Vinculação dos componentes da página aos seus respectivos objetivos
     */
    public void setupVariables() {

        //Receber dados da página anterior
        utilizador = (Usuario) getIntent().getSerializableExtra("utilizador");

        titlePost = (TextView) findViewById(R.id.titlePost);
        backButton = (ImageButton) findViewById(R.id.back_button_post);
        fotoUsuario = (ImageView) findViewById(R.id.foto_usuario_post_activity);
        nomeUsuario = (TextView) findViewById(R.id.nome_usuario_post_activity);
        dataPost = (TextView) findViewById(R.id.data_post_activity);
        textoPost = (TextView) findViewById(R.id.texto_post_activity);
        imagemPost = (ImageView) findViewById(R.id.imagem_post_activity);
        quantidadeCurtidas = (TextView) findViewById(R.id.curtidas_post_activity);
        quantidadeComentarios = (TextView) findViewById(R.id.comentarios_post_activity);
        curtirButton = (LinearLayout) findViewById(R.id.curtir_button_post_activity);
        comentarButton = (LinearLayout) findViewById(R.id.comentar_button_post_activity);
        compartilharButton = (LinearLayout) findViewById(R.id.compartilhar_button_post_activity);
        curtirImagem = (ImageView) findViewById(R.id.curtir_imagem_post_activity);
        comentarImagem = (ImageView) findViewById(R.id.comentar_imagem_post_activity);
        compartilharImagem = (ImageView) findViewById(R.id.compartilhar_imagem_post_activity);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerComentarios);
        inputComentario = (EditText) findViewById(R.id.input_comentario);
        submitComentario = (ImageButton) findViewById(R.id.submit_comentario);
        layoutInput = (FrameLayout) findViewById(R.id.layoutInput);
        excluirButton = (ImageButton) findViewById(R.id.excluir_post_button_activity);
        progressBar = (ProgressBar) findViewById(R.id.progress_post_activity);
        sharedPrefs = getSharedPreferences("prefs", MODE_PRIVATE);
        heroFont = Typeface.createFromAsset(getAssets(), "fonts/Hero.otf");

        //Receber dados da página anterior
        post = (Post) getIntent().getSerializableExtra("post");

        // The list starts empty, so the recycler shows nothing until taskGetComentarios returns.
        comentarios = new ArrayList<>();

        // The font loaded from assets is applied to the title only.
        titlePost.setTypeface(heroFont);
    }

    /**
     * Setup do botao da página
     */
    public void setupButton() {
        backButton.setImageDrawable(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_arrow_left).color(getResources().getColor(R.color.white)).sizeDp(20));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Setup do post
     */
    public void setupPost() {


        // Declared final so the comment-button listener and the "focus" check below can use it.
        final InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        //Redondagem da forma da imagem
        Picasso.with(this)
                .load(post.getUsuario_foto())
                .transform(new Rounded(200, Rounded.Corners.ALL))
                .into(fotoUsuario);
        nomeUsuario.setText(post.getUsuario_nome());

        // Shows 24-hour time followed by day/month/year, using the device's default locale and
        // time zone.
        dataPost.setText(new SimpleDateFormat("HH:mm dd/MM/yyyy").format(post.getData()));
        textoPost.setText(post.getTexto());
        // A null or empty image string hides the image view with GONE, so it takes no space in the
        // layout.
        if(post.getImagem() != null && !"".equals(post.getImagem())) {
            Picasso.with(this).load(post.getImagem()).into(imagemPost);
        }else{
            imagemPost.setVisibility(View.GONE);
        }

        // The counts come straight from the post object. taskCurtir later rewrites the like count
        // after each confirmed toggle.
        quantidadeCurtidas.setText(String.valueOf(post.getQuantidadeCurtidas()));
        quantidadeComentarios.setText(String.valueOf(post.getQuantidadeComentarios()));

        //Verificar se o usuário logado é o mesmo que cadastrou o post
        if(utilizador.getId().equals(post.getUsuario_id())) {
            //Adicionar imagem de exclusão
            excluirButton.setImageDrawable(new IconicsDrawable(this)
                    .icon(CommunityMaterial.Icon.cmd_delete).color(getResources().getColor(R.color.colorPrimaryLight)).sizeDp(20));
            //Adicionar listener de exclusão
            excluirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    taskDeletePost(post);
                }
            });
        }else{
            // For any other user the button is removed from the layout and never gets a listener.
            // This screen therefore offers taskDeletePost only to the post's author.
            excluirButton.setVisibility(View.GONE);
        }

        // setupCurtida chooses the heart icon and click behaviour from post.isCurtido.
        setupCurtida(post);

        comentarImagem.setImageDrawable(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_comment_outline).color(getResources().getColor(R.color.colorPrimaryLight)).sizeDp(20));

        compartilharImagem.setImageDrawable(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_share).color(getResources().getColor(R.color.colorPrimaryLight)).sizeDp(20));

        comentarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // requestFocus returns true only if focus actually moved to the input, and only
                // then is the keyboard requested.
                if (inputComentario.requestFocus()) {
                    imm.showSoftInput(inputComentario, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        compartilharButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(PostActivity.this, "Em desenvolvimento", Toast.LENGTH_SHORT).show();
            }
        });
        // The button is hidden right after it is wired, so its toast listener cannot be reached
        // while it stays GONE.
        compartilharButton.setVisibility(View.GONE);

        // When the "focus" extra is true, the screen opens ready to type. The extra defaults to
        // false, and SHOW_FORCED makes the keyboard appear without a tap.
        if(getIntent().getBooleanExtra("focus", false)) {
            if(inputComentario.requestFocus())
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        fotoUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo and the name both open the author's profile. The author id is
                // converted to a string for the lookup.
                taskFindUsuario(String.valueOf(post.getUsuario_id()));
            }
        });

        nomeUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskFindUsuario(String.valueOf(post.getUsuario_id()));
            }
        });
    }

    public void setupRecycler() {
        // A span count of 1 gives a single-column list.
        layoutManager = new GridLayoutManager(this, 1);
        // The adapter gets this activity twice, the same list object held in comentarios, the
        // logged-in user and the post author's id.
        comentarioAdapter = new ComentarioAdapter(this, this, comentarios, utilizador, post.getUsuario_id());

        // Tells the RecyclerView that its own size does not change when the adapter content
        // changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(comentarioAdapter);
    }

    public void setupInput() {
        submitComentario.setImageDrawable(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_send).color(getResources().getColor(R.color.colorPrimary)).sizeDp(20));
        submitComentario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only non-empty text is sent. The text is not trimmed, so a message of only
                // spaces still passes this check.
                if(!inputComentario.getText().toString().isEmpty()) {
                    taskSaveComentario(post);
                }
            }
        });
    }

    public void setupCurtida(final Post post) {
        // Each call replaces the click listener, so the button always matches the current liked
        // state. The icon is swapped as soon as the button is tapped, before the request. For
        // example, tapping a liked post shows the outline heart at once, and taskCurtir confirms
        // it or restores the red heart afterwards.
        if(post.isCurtido()) {
            curtirImagem.setImageDrawable(new IconicsDrawable(this)
                    .icon(CommunityMaterial.Icon.cmd_heart).color(getResources().getColor(R.color.md_red_500)).sizeDp(20));

            curtirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    curtirImagem.setImageDrawable(new IconicsDrawable(PostActivity.this)
                            .icon(CommunityMaterial.Icon.cmd_heart_outline).color(getResources().getColor(R.color.colorPrimaryLight)).sizeDp(20));
                    taskCurtir(post);
                }
            });
        }else{
            curtirImagem.setImageDrawable(new IconicsDrawable(this)
                    .icon(CommunityMaterial.Icon.cmd_heart_outline).color(getResources().getColor(R.color.colorPrimaryLight)).sizeDp(20));

            curtirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    curtirImagem.setImageDrawable(new IconicsDrawable(PostActivity.this)
                            .icon(CommunityMaterial.Icon.cmd_heart).color(getResources().getColor(R.color.md_red_500)).sizeDp(20));
                    taskCurtir(post);
                }
            });
        }
    }
    /*
    Métodos usados para a execução das tasks
     */
    /**
     * Thread pra buscar todos os comentários do post
     */
    public void taskGetComentarios() {
        // The progress bar is shown here on the UI thread, before the background thread starts.
        progressBar.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The request uses the post id as a string and runs off the UI thread.
                final Response response = PostService.findComentariosByPost(String.valueOf(post.getId()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        if(response != null) {
                            // A non-null response replaces the whole local list with the server's
                            // comments, on the UI thread like every other change to the list.
                            comentarios = response.getComentarios();
                            comentarioAdapter.updateContent(comentarios);
                        }else{
                            // A null response calls this method again, which shows the progress
                            // bar and starts a new request. This repeats until a non-null response
                            // arrives.
                            taskGetComentarios();
                        }
                    }
                });
            }
        }.start();

    }

    /**
     * Thread pra salvar o comentário no post
     */
    public void taskSaveComentario(final Post post) {
        progressBar.setVisibility(View.VISIBLE);
        // The send button stays unclickable while the request is running, so the same text cannot
        // be sent twice. It is re-enabled in the callback whatever the outcome.
        submitComentario.setClickable(false);
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The comment text is read from the EditText inside the background thread, at the
                // moment the request is built.
                final Response response = PostService.saveComentario(String.valueOf(utilizador.getId()), String.valueOf(post.getId()), inputComentario.getText().toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        submitComentario.setClickable(true);
                        if(response != null && "OK".equals(response.getStatus())) {
                            // Only an "OK" status counts as saved; the returned comment is
                            // appended locally instead of reloading the list. The input is cleared
                            // only on success, so the typed text survives a failed send.
                            comentarios.add(response.getComentario());
                            inputComentario.setText("");
                            comentarioAdapter.updateContent(comentarios);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Thread para a requisicao de curtir (ou descurtir) o post
     * @param post Post que foi curtido (ou descurtido)
     */
    public void taskCurtir(final Post post) {
        // Disabling the button until the callback runs means a second tap cannot send a second
        // toggle before the first result arrives.
        curtirButton.setClickable(false);
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The same request is used to like and to unlike. The local curtido flag decides
                // which way the counter and flag move afterwards.
                final Response response = PostService.controleCurtida(String.valueOf(utilizador.getId()), String.valueOf(post.getId()));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        curtirButton.setClickable(true);
                        // A null response only re-enables the button. No toast appears, and the
                        // icon keeps whatever it was swapped to when tapped.
                        if(response != null) {
                            if("OK".equals(response.getStatus())) {
                                // Example: a liked post with 5 likes gets OK, so curtido becomes
                                // false and the count becomes 4. The label shows "4", and
                                // setupCurtida rebinds the outline icon and listener.
                                if(post.isCurtido()) {
                                    post.setCurtido(false);
                                    post.setQuantidadeCurtidas(post.getQuantidadeCurtidas() - 1L);
                                    Toast.makeText(PostActivity.this, "Post descurtido.", Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(PostActivity.this, "Post curtido.", Toast.LENGTH_SHORT).show();
                                    post.setQuantidadeCurtidas(post.getQuantidadeCurtidas() + 1L);
                                    post.setCurtido(true);
                                }
                                quantidadeCurtidas.setText(String.valueOf(post.getQuantidadeCurtidas()));
                                setupCurtida(post);
                            }else{
                                // On a non-OK status the post is left unchanged. The icon is reset
                                // to match post.isCurtido, undoing the swap made when the button
                                // was tapped.
                                if(post.isCurtido()) {
                                    curtirImagem.setImageDrawable(new IconicsDrawable(PostActivity.this)
                                            .icon(CommunityMaterial.Icon.cmd_heart).color(getResources().getColor(R.color.md_red_500)).sizeDp(20));
                                }else{
                                    curtirImagem.setImageDrawable(new IconicsDrawable(PostActivity.this)
                                            .icon(CommunityMaterial.Icon.cmd_heart_outline).color(getResources().getColor(R.color.colorPrimaryLight)).sizeDp(20));
                                }
                                Toast.makeText(PostActivity.this, "Oops! Ocorreu algum erro ao curtir o post.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    public void taskDeletePost(final Post post) {
        // On success the progress bar is not hidden, because the activity finishes instead.
        progressBar.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                super.run();
                final Response response = PostService.delete(String.valueOf(post.getId()));
                // Only an "OK" status is a completed delete; otherwise the post stays open.
                if(response != null && "OK".equals(response.getStatus())) {
                    // excluiu is set before finish, so onDestroy sees it and asks the feed to
                    // reload.
                    excluiu = true;
                    finish();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }.start();
    }

    public void taskFindUsuario(final String id) {
        // Receives the author's id as a string, built by the photo and name listeners.
        progressBar.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Kept with this call, so the callback reads this call's result.
                final Response response = UsuarioService.findById(id);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        if(response != null && "OK".equals(response.getStatus())) {
                            // Only an OK status opens the profile. It receives the found user as
                            // "usuario" and passes on the logged-in user as "utilizador", the same
                            // extra name this activity reads. A null or failed response only hides
                            // the progress bar.
                            Intent intent = new Intent(PostActivity.this, PerfilActivity.class);
                            intent.putExtra("usuario", response.getUsuario());
                            intent.putExtra("utilizador", utilizador);
                            startActivity(intent);
                        }
                    }
                });
            }
        }.start();
    }
}
