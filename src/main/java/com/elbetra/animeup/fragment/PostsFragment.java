/*
 * Shows a user's posts as a paged list, with a header for writing a new post, or shows a login
 * prompt when no user was passed in. onCreateView calls setup, which reads the user from the
 * arguments, binds the views, and then either builds the list and loads the first page or shows
 * the anonymous layout. Each network task (full load, next page, save, delete) calls PostService
 * on a new thread and applies the result on the UI thread through the host activity, which is
 * skipped when the fragment has no activity. The tasks share the posts list, the skip offset and
 * the loading flag.
 */
package com.elbetra.animeup.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.elbetra.animeup.R;
import com.elbetra.animeup.activity.LoginActivity;
import com.elbetra.animeup.adapter.PostAdapter;
import com.elbetra.animeup.model.Post;
import com.elbetra.animeup.model.Response;
import com.elbetra.animeup.model.Usuario;
import com.elbetra.animeup.service.PostService;
import com.elbetra.animeup.utils.Rounded;
import com.elbetra.animeup.utils.SpacesItemTop;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PostsFragment extends Fragment {

    public PostAdapter postAdapter;
    public RecyclerViewHeader header;
    public ImageView headerFoto;
    public EditText inputNovoPost;
    public ImageButton submitPost;
    public GridLayoutManager layoutManager;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public LinearLayout failedView;
    public ProgressBar progressBar;
    public Response response;
    public List<Post> posts;
    public Usuario utilizador;
    public Typeface heroFont;
    /**
     * Offset sent to PostService for paging: zero for the first page, raised by ten by the scroll
     * listener before each next-page request, and reset to zero after a full load.
     */
    public int skip = 0;
    /**
     * Gates next-page requests. The scroll listener sets it false before asking for a page, and
     * taskLoadMoreContent sets it true again only after a response arrives, so one page request
     * runs at a time.
     */
    boolean loading = true;
    /**
     * Result of the last full load; setup reads it to choose between the failed view and the list.
     */
    public boolean failed = false;
    /**
     * Scratch values for the scroll check: visible row count, total item count and first visible
     * position.
     */
    int itensAmostra, countTotal, itensUltimos;

    // Texto de anonimo
    public LinearLayout anonimoLayout;
    public TextView fazerLoginButton;


    public PostsFragment() {
    }

    /**
     * Stores the user under the "utilizador" key that setupVariables reads back; a null user leads
     * setup to the anonymous layout.
     */
    public static PostsFragment newInstance(Usuario u) {
        PostsFragment fragment = new PostsFragment();
        Bundle args = new Bundle();
        args.putSerializable("utilizador", u);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_posts, container, false);

        setup(v);

        return v;
    }

    /**
     * setupVariables must run first, because every later step uses the fields it fills.
     */
    public void setup(View root) {
        setupVariables(root);
        setupSwipeRefresh();
        if (utilizador != null) {
            setupRecycler();
            if (failed) {
                failedView.setVisibility(View.VISIBLE);
                header.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            } else {
                failedView.setVisibility(View.GONE);
                header.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            taskPosts();
        } else {
            setupAnonimo();
        }
    }

    public void setupVariables(View root) {
        // Arguments are set only by newInstance; a fragment made with the bare constructor has
        // null arguments and fails here.
        utilizador = (Usuario) getArguments().getSerializable("utilizador");
        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshPosts);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerPosts);
        failedView = (LinearLayout) root.findViewById(R.id.failed_posts);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar_posts);
        header = (RecyclerViewHeader) root.findViewById(R.id.headerPosts);
        headerFoto = (ImageView) root.findViewById(R.id.headerPosts_usuario_foto);
        inputNovoPost = (EditText) root.findViewById(R.id.headerPosts_input_novo_post);
        submitPost = (ImageButton) root.findViewById(R.id.headerPosts_submit_novo_post);
        anonimoLayout = (LinearLayout) root.findViewById(R.id.anonimo_layout_posts);
        fazerLoginButton = (TextView) root.findViewById(R.id.fazer_login_button_posts);
        posts = new ArrayList<>();
        // The font is loaded from the app assets and used only by the login button.
        heroFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Hero.otf");
    }

    public void setupAnonimo() {
        recyclerView.setVisibility(View.GONE);
        header.setVisibility(View.GONE);
        anonimoLayout.setVisibility(View.VISIBLE);
        fazerLoginButton.setTypeface(heroFont);
        fazerLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts LoginActivity and finishes the host activity, so it is removed from the
                // back stack.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
    }

    public void setupRecycler() {
        // Header (Novo Post)
        setupHeader();
        // Recycler View
        layoutManager = new GridLayoutManager(getActivity(), 1);
        // The adapter is handed the fragment, the current posts list and the user.
        postAdapter = new PostAdapter(getActivity(), PostsFragment.this, posts, utilizador);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpacesItemTop(10));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(postAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls are checked. Example: 5 rows on screen, first visible
                // position 7, 12 items in total gives 5 + 7 >= 12, so the next page is requested.
                if (dy > 0) { // Scroll down
                    itensAmostra = recyclerView.getChildCount();
                    countTotal = layoutManager.getItemCount();
                    itensUltimos = layoutManager.findFirstVisibleItemPosition();
                    if (loading && (itensAmostra + itensUltimos >= countTotal)) {
                        loading = false;
                        // skip is raised before the request, so taskLoadMoreContent reads the new
                        // offset: 10 for the second page, 20 for the third.
                        skip += 10;
                        taskLoadMoreContent();
                    }
                }
            }
        });
        // The header is attached only after the layout manager and adapter have been set on the
        // list.
        header.attachTo(recyclerView);
    }

    public void setupHeader() {
        // Loads the user's photo into the header, rounded on all corners by Rounded.
        Picasso.with(getActivity()).load(utilizador.getImagem_foto()).transform(new Rounded(200, Rounded.Corners.ALL)).into(headerFoto);
        submitPost.setImageDrawable(new IconicsDrawable(getActivity())
                .icon(CommunityMaterial.Icon.cmd_send)
                .color(getResources().getColor(R.color.colorPrimary))
                .sizeDp(20));
        submitPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input is ignored. Whitespace-only text is not empty, so it is still sent.
                if (!inputNovoPost.getText().toString().isEmpty()) {
                    taskSavePost();
                }
            }
        });
    }

    public void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once. The progress bar shown by taskPosts marks the
                // load instead.
                swipeRefreshLayout.setRefreshing(false);
                if (utilizador != null) {
                    taskPosts();
                }
            }
        });
    }

    public void taskPosts() {
        progressBar.setVisibility(View.VISIBLE);
        new Thread() {
            public void run() {
                super.run();
                // A full load always asks for offset zero, so its result replaces the whole list
                // rather than adding to it.
                final Response response = PostService.findPostsByUser(String.valueOf(utilizador.getId()), String.valueOf(0));
                if (response != null) {
                    List<Post> novos = response.getPosts();
                    // The field is pointed at the returned list on the background thread, before
                    // the UI update reads it.
                    posts = novos;
                }
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            if (response != null) {
                                // Only an "OK" status shows the list. Any other status shows the
                                // failed view and empties the adapter.
                                if ("OK".equals(response.getStatus())) {
                                    if (postAdapter != null) {
                                        failed = false;
                                        failedView.setVisibility(View.GONE);
                                        header.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                        skip = 0;
                                        // An empty result is passed as a new empty list, not as
                                        // the returned one.
                                        if (posts.size() == 0) {
                                            postAdapter.updateContent(new ArrayList<Post>());
                                        } else {
                                            postAdapter.updateContent(posts);
                                        }
                                    } else {
                                        failed = true;
                                        failedView.setVisibility(View.VISIBLE);
                                        header.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.GONE);
                                        postAdapter.updateContent(new ArrayList<Post>());
                                        skip = 0;
                                    }
                                } else {
                                    failed = true;
                                    failedView.setVisibility(View.VISIBLE);
                                    header.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.GONE);
                                    postAdapter.updateContent(new ArrayList<Post>());
                                    skip = 0;
                                }
                            } else {
                                // A null response means no reply, so the full load starts again.
                                // This repeats until a response arrives.
                                taskPosts();
                            }
                        }
                    });
                }
            }
        }.start();
    }


    public void taskLoadMoreContent() {
        progressBar.setVisibility(View.VISIBLE);
        new Thread() {
            public void run() {
                super.run();
                // Uses the offset the scroll listener has already advanced.
                final Response response = PostService.findPostsByUser(String.valueOf(utilizador.getId()), String.valueOf(skip));
                // Starts empty, so a null response yields no new posts.
                List<Post> novos = new ArrayList<>();
                if (response != null) {
                    novos = response.getPosts();
                }
                final Activity activity = getActivity();
                if (activity != null) {
                    final List<Post> finalNovos = novos;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            if (response != null) {
                                // New posts are added both to the shared list and to the adapter.
                                // loading then becomes true again, which re-enables the scroll
                                // trigger.
                                posts.addAll(finalNovos);
                                postAdapter.includeMoreContent(finalNovos);
                                loading = true;
                            } else {
                                // On a null response, the request is repeated with the same skip,
                                // and loading stays false until it succeeds.
                                taskLoadMoreContent();
                            }
                        }
                    });
                }
            }
        }.start();
    }

    public void taskSavePost() {
        progressBar.setVisibility(View.VISIBLE);
        new Thread() {
            public void run() {
                super.run();
                // Sends the user's id and the typed text. The text is read from the input field on
                // the background thread.
                final Response response = PostService.save(String.valueOf(utilizador.getId()), inputNovoPost.getText().toString());
                if (response != null && "OK".equals(response.getStatus())) {
                    // A successful save puts the returned post at index zero, so it appears first.
                    posts.add(0, response.getPost());
                }
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            if (response != null && "OK".equals(response.getStatus())) {
                                // The input is cleared only when the save succeeded, so a failed
                                // save keeps the typed text.
                                inputNovoPost.setText("");
                                // Refreshes the adapter with the shared list, which now holds the
                                // new post.
                                postAdapter.updateContent(posts);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    public void taskDeletePost(final Post post) {
        progressBar.setVisibility(View.VISIBLE);
        new Thread() {
            public void run() {
                super.run();
                // Deletes by post id. Any failure leaves both the list and the adapter unchanged.
                final Response response = PostService.delete(String.valueOf(post.getId()));
                if (response != null && "OK".equals(response.getStatus())) {
                    // Removal relies on Post equality; the adapter is refreshed only when the
                    // delete succeeded.
                    posts.remove(post);
                }
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            if (response != null && "OK".equals(response.getStatus())) {
                                postAdapter.updateContent(posts);
                            }
                        }
                    });
                }
            }
        }.start();
    }
}
