/*
 * Exercises the feed, posts, likes, comments, profiles, friendships, people search, cover upload
 * and rate prompt against the test backend held by the base class. Fixtures are created directly
 * through PostService and UsuarioService, which reach that backend. The UI is then driven through
 * MainActivity, PostActivity and PerfilActivity built by Robolectric. Loading is asynchronous, so
 * list checks wait with esperar until the expected texts appear. Failure paths run inside
 * semServidor, where the same actions must show their error state or toast.
 */
package com.elbetra.animeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elbetra.animeup.activity.LoginActivity;
import com.elbetra.animeup.activity.MainActivity;
import com.elbetra.animeup.activity.PerfilActivity;
import com.elbetra.animeup.activity.PostActivity;
import com.elbetra.animeup.model.Post;
import com.elbetra.animeup.model.Usuario;
import com.elbetra.animeup.service.PostService;
import com.elbetra.animeup.service.UsuarioService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

public class SocialTest extends AppCase {

    /**
     * Returns the post as the service sends it back, so its id matches the backend record.
     */
    private static Post post(Usuario autor, String texto) {
        return PostService.save(String.valueOf(autor.getId()), texto).getPost();
    }

    /**
     * Sends a request from enviou to recebeu. The response message is returned because amigos
     * hands it to aceitarAmigo.
     */
    private static String amizade(Usuario enviou, Usuario recebeu) {
        return UsuarioService.addAmigo(String.valueOf(enviou.getId()), String.valueOf(recebeu.getId())).getMessage();
    }

    /**
     * Makes a and b accepted friends by sending one request and accepting it at once.
     */
    private static void amigos(Usuario a, Usuario b) {
        UsuarioService.aceitarAmigo(amizade(a, b));
    }

    /** A user whose photo the replacement serves. */
    private static Usuario comFoto(String nome) {
        // The photo URL is the backend base URL with /api/ swapped for the image path, so the
        // loader fetches a real image from the backend.
        return UsuarioService.save("conta-" + nome, nome, nome + "@example.com", backend.url().replace("/api/", "/imagens/bloco.png"), "google").getUsuario();
    }

    /** Whether the first row shows its photo once Picasso's batched delivery (200 ms) is due. */
    private static boolean fotoCarregada(RecyclerView lista, int id) {
        // Each poll advances the clock past that delay, so repeated calls keep moving time
        // forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return fotos(lista, id).get(0) != null;
    }

    private static RecyclerView feed(MainActivity main) {
        main.tabLayout.getTabAt(0).select();
        View progresso = main.findViewById(R.id.progressBar_posts);
        // A hidden progress bar does not guarantee any rows yet, so callers follow this with
        // esperarFeed.
        esperar(() -> progresso.getVisibility() == View.GONE);
        return main.findViewById(R.id.recyclerPosts);
    }

    private static void esperarFeed(RecyclerView feed, String... textos) {
        // Compares the whole list in display order, so an extra, missing or reordered post keeps
        // it waiting.
        esperar(() -> textos(feed, R.id.texto_post).equals(Arrays.asList(textos)));
    }

    private static PostActivity abrirPost(MainActivity main, RecyclerView feed, String texto) {
        // Clicks the body of the row with the given text, builds the PostActivity that click
        // started, and waits for its loading bar to hide.
        linha(feed, R.id.texto_post, texto).findViewById(R.id.post_corpo).performClick();
        PostActivity postActivity = abrir(main, PostActivity.class);
        esperar(() -> postActivity.progressBar.getVisibility() == View.GONE);
        return postActivity;
    }

    private static PerfilActivity perfil(Usuario usuario, Usuario utilizador) {
        // Builds a profile from an explicit intent carrying the viewed user and the viewer; the
        // class name is set because no click produced a component.
        Intent intent = new Intent().putExtra("usuario", usuario).putExtra("utilizador", utilizador);
        PerfilActivity perfil = Robolectric.buildActivity(PerfilActivity.class, intent.setClassName("com.elbetra.animeup",
                PerfilActivity.class.getName())).setup().get();
        esperar(() -> perfil.progressBar.getVisibility() == View.GONE);
        return perfil;
    }

    @Test
    public void feedListsOwnAndFriendsPostsRefreshesAndLoadsMore() throws Exception {
        Usuario eu = usuario("Helena"), amigo = usuario("Igor"), estranho = usuario("Joana");
        amigos(eu, amigo);
        post(eu, "meu post");
        post(estranho, "post de estranho");
        post(amigo, "post do amigo");
        MainActivity main = main(eu);
        RecyclerView feed = feed(main);
        // Only the user's own posts and friends' posts appear, newest first; the stranger's post
        // stays out.
        esperarFeed(feed, "post do amigo", "meu post");

        post(amigo, "post novo");
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshPosts);
        // The private mListener field is read by reflection so onRefresh can be called without
        // simulating a swipe.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A refresh must fetch the post created after the first load.
        esperarFeed(feed, "post novo", "post do amigo", "meu post");

        // Nine more posts bring the total to 12: the first page shows 10, and scrolling to the end
        // loads the other 2.
        for (int i = 0; i < 9; i++)
            post(eu, "mais " + i);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        esperar(() -> feed.getAdapter().getItemCount() == 10);
        rolar(feed);
        esperar(() -> feed.getAdapter().getItemCount() == 12);

        SwipeRefreshLayout.OnRefreshListener recarregar = (SwipeRefreshLayout.OnRefreshListener) listener.get(swipe);
        // With requests failing, a refresh must reveal the failed_posts view.
        semServidor(() -> {
            recarregar.onRefresh();
            esperar(() -> main.findViewById(R.id.failed_posts).getVisibility() == View.VISIBLE);
        });
    }

    @Test
    public void ownPostsAloneHaveTheTrashAndDeletingRemovesThem() {
        Usuario eu = usuario("Karla"), amigo = usuario("Leo");
        amigos(eu, amigo);
        post(amigo, "do amigo");
        post(eu, "apagar no feed");
        Post outro = post(eu, "apagar na tela do post");
        MainActivity main = main(eu);
        RecyclerView feed = feed(main);
        esperarFeed(feed, "apagar na tela do post", "apagar no feed", "do amigo");
        // The trash button is GONE on a friend's row and visible only on the user's own rows.
        assertEquals(View.GONE, linha(feed, R.id.texto_post, "do amigo").findViewById(R.id.excluir_post_button).getVisibility());

        View lixo = linha(feed, R.id.texto_post, "apagar no feed").findViewById(R.id.excluir_post_button);
        assertEquals(View.VISIBLE, lixo.getVisibility());
        lixo.performClick();
        esperarFeed(feed, "apagar na tela do post", "do amigo");
        // Deleting from the feed removes both the row and the backend record, found by its text in
        // backend.posts.
        assertTrue(backend.posts.stream().noneMatch(p -> p.get("texto").getAsString().equals("apagar no feed")));

        // The second post is deleted from inside PostActivity, which finishes itself. The feed is
        // checked after the controller is torn down, as closing the screen would do.
        linha(feed, R.id.texto_post, "apagar na tela do post").findViewById(R.id.post_corpo).performClick();
        ActivityController<PostActivity> controller = Robolectric.buildActivity(PostActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        controller.get().findViewById(R.id.excluir_post_button_activity).performClick();
        esperar(() -> controller.get().isFinishing());
        controller.pause().stop().destroy();
        esperarFeed(feed, "do amigo");
        assertTrue(backend.posts.stream().noneMatch(p -> p.get("id").getAsLong() == outro.getId()));
    }

    @Test
    public void heartLikesAndUnlikesInTheFeedAndInThePost() {
        Usuario eu = usuario("Marta");
        Post post = post(eu, "curta isto");
        MainActivity main = main(eu);
        RecyclerView feed = feed(main);
        esperarFeed(feed, "curta isto");
        View linha = linha(feed, R.id.texto_post, "curta isto");
        TextView curtidas = linha.findViewById(R.id.curtidas_post);

        // Each click toggles the like: first 1 with "Post curtido.", then 0 with "Post
        // descurtido.".
        linha.findViewById(R.id.curtir_button).performClick();
        esperar(() -> "1".equals(curtidas.getText().toString()));
        assertEquals("Post curtido.", ShadowToast.getTextOfLatestToast());
        // Page "0" of the author's posts holds this single post, so get(0) is it.
        assertEquals(1, PostService.findPostsByUser(String.valueOf(eu.getId()), "0").getPosts().get(0).getQuantidadeCurtidas().longValue());
        linha.findViewById(R.id.curtir_button).performClick();
        esperar(() -> "0".equals(curtidas.getText().toString()));
        assertEquals("Post descurtido.", ShadowToast.getTextOfLatestToast());
        // A failed like shows the error toast and leaves the counter at 0, which is asserted after
        // the block.
        semServidor(() -> {
            linha.findViewById(R.id.curtir_button).performClick();
            esperar(() -> "Oops! Ocorreu algum erro ao curtir o post.".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertEquals("0", curtidas.getText().toString());

        // The same toggle works from PostActivity and is confirmed through isCurtido on the
        // backend copy; the id check confirms it is still the same post.
        PostActivity postActivity = abrirPost(main, feed, "curta isto");
        postActivity.findViewById(R.id.curtir_button_post_activity).performClick();
        esperar(() -> "1".equals(texto(postActivity, R.id.curtidas_post_activity)));
        assertEquals("Post curtido.", ShadowToast.getTextOfLatestToast());
        assertTrue(PostService.findPostsByUser(String.valueOf(eu.getId()), "0").getPosts().get(0).isCurtido());
        postActivity.findViewById(R.id.curtir_button_post_activity).performClick();
        esperar(() -> "0".equals(texto(postActivity, R.id.curtidas_post_activity)));
        assertEquals("Post descurtido.", ShadowToast.getTextOfLatestToast());
        assertFalse(PostService.findPostsByUser(String.valueOf(eu.getId()), "0").getPosts().get(0).isCurtido());
        assertEquals(post.getId(), PostService.findPostsByUser(String.valueOf(eu.getId()), "0").getPosts().get(0).getId());
    }

    @Test
    public void postOpensWithItsCommentsAndTakesNewOnes() {
        Usuario eu = usuario("Nina"), amigo = usuario("Otto");
        amigos(eu, amigo);
        Post post = post(amigo, "post comentado");
        PostService.saveComentario(String.valueOf(eu.getId()), String.valueOf(post.getId()), "primeiro");
        PostService.saveComentario(String.valueOf(amigo.getId()), String.valueOf(post.getId()), "segundo");
        MainActivity main = main(eu);
        RecyclerView feed = feed(main);
        esperarFeed(feed, "post comentado");
        PostActivity postActivity = abrirPost(main, feed, "post comentado");
        assertEquals("Otto", texto(postActivity, R.id.nome_usuario_post_activity));
        assertEquals("post comentado", texto(postActivity, R.id.texto_post_activity));
        assertFalse(texto(postActivity, R.id.data_post_activity).isEmpty());
        RecyclerView comentarios = postActivity.findViewById(R.id.recyclerComentarios);
        // Comments are listed in the order they were saved.
        esperar(() -> textos(comentarios, R.id.texto_comentario_adapter).equals(Arrays.asList("primeiro", "segundo")));

        // Submitting an empty input sends nothing, so the backend still holds 2 comments.
        postActivity.findViewById(R.id.submit_comentario).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, PostService.findComentariosByPost(String.valueOf(post.getId())).getComentarios().size());

        // A typed comment is appended at the end and the input is cleared.
        EditText input = postActivity.findViewById(R.id.input_comentario);
        input.setText("terceiro");
        postActivity.findViewById(R.id.submit_comentario).performClick();
        esperar(() -> textos(comentarios, R.id.texto_comentario_adapter).equals(Arrays.asList("primeiro", "segundo", "terceiro")));
        assertEquals("", input.getText().toString());
        assertEquals(3, PostService.findComentariosByPost(String.valueOf(post.getId())).getComentarios().size());
    }

    @Test
    public void commentIsDeletedByThePostOwner() {
        Usuario eu = usuario("Paula"), amigo = usuario("Quim");
        amigos(eu, amigo);
        Post post = post(eu, "meu post comentado");
        PostService.saveComentario(String.valueOf(amigo.getId()), String.valueOf(post.getId()), "comentario do amigo");
        MainActivity main = main(eu);
        RecyclerView feed = feed(main);
        esperarFeed(feed, "meu post comentado");
        RecyclerView comentarios = abrirPost(main, feed, "meu post comentado").findViewById(R.id.recyclerComentarios);
        esperar(() -> textos(comentarios, R.id.texto_comentario_adapter).size() == 1);

        // The post owner can delete a friend's comment from the post screen, and the backend list
        // becomes empty.
        comentarios.getChildAt(0).findViewById(R.id.excluir_comentario_button).performClick();
        esperar(() -> textos(comentarios, R.id.texto_comentario_adapter).isEmpty());
        assertTrue(PostService.findComentariosByPost(String.valueOf(post.getId())).getComentarios().isEmpty());
    }

    @Test
    public void authorOfAPostOpensTheirProfile() {
        Usuario eu = usuario("Rita"), amigo = usuario("Saulo");
        amigos(eu, amigo);
        post(amigo, "veja meu perfil");
        MainActivity main = main(eu);
        RecyclerView feed = feed(main);
        esperarFeed(feed, "veja meu perfil");
        PostActivity postActivity = abrirPost(main, feed, "veja meu perfil");
        // Tapping the author's name opens the author's profile; Saulo has gained no experience and
        // shows level 1.
        postActivity.findViewById(R.id.nome_usuario_post_activity).performClick();
        esperar(() -> shadowOf(postActivity).peekNextStartedActivity() != null);
        PerfilActivity perfil = abrir(postActivity, PerfilActivity.class);
        assertEquals("Saulo", texto(perfil, R.id.nome_perfil));
        assertEquals("1", texto(perfil, R.id.nivel_perfil));
    }

    @Test
    public void profilesShowTheStatisticsTheBackendHolds() {
        Usuario eu = usuario("Tania"), outro = usuario("Ulisses");
        String id = String.valueOf(outro.getId());
        // Two Assistindo, one Completo, one MaisTarde and one favorite. Episode 3 of anime 1 is
        // added twice but counted once, giving 3 episodes.
        UsuarioService.gerenciaAnime(id, 1L, "Assistindo");
        UsuarioService.gerenciaAnime(id, 2L, "Assistindo");
        UsuarioService.gerenciaAnime(id, 3L, "Completo");
        UsuarioService.gerenciaAnime(id, 4L, "MaisTarde");
        UsuarioService.gerenciaFavorito(id, 1L);
        UsuarioService.addEpAssistido(id, 1L, 1L);
        UsuarioService.addEpAssistido(id, 1L, 2L);
        UsuarioService.addEpAssistido(id, 1L, 3L);
        UsuarioService.addEpAssistido(id, 1L, 3L);
        PerfilActivity perfil = perfil(outro, eu);
        esperar(() -> "2".equals(texto(perfil, R.id.quantidade_assistindo_perfil)));
        assertEquals("1", texto(perfil, R.id.quantidade_completos_perfil));
        assertEquals("1", texto(perfil, R.id.quantidade_mais_tarde_perfil));
        assertEquals("1", texto(perfil, R.id.quantidade_favoritos_perfil));
        assertEquals("3", texto(perfil, R.id.total_episodios_perfil));
        assertEquals("1.2", texto(perfil, R.id.total_horas_perfil));
        // Opening the profile with requests failing must still hide its progress bar, because
        // perfil waits for that.
        semServidor(() -> perfil(outro, eu));

        MainActivity main = main(outro);
        main.findViewById(R.id.estatisticas_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The view is looked up inside the poll because it may not exist until the statistics tab
        // inflates; the user's own tab must show the same numbers.
        esperar(() -> main.findViewById(R.id.quantidade_assistindo) != null
                && "2".equals(((TextView) main.findViewById(R.id.quantidade_assistindo)).getText().toString()));
        assertEquals("1", texto(main, R.id.quantidade_completos));
        assertEquals("1", texto(main, R.id.quantidade_mais_tarde));
        assertEquals("1", texto(main, R.id.quantidade_favoritos));
        assertEquals("3", texto(main, R.id.total_episodios));
        assertEquals("1.2", texto(main, R.id.total_horas));
    }

    @Test
    public void friendshipButtonSendsAndRemoves() {
        Usuario eu = usuario("Vera"), estranho = usuario("Wagner"), amigo = usuario("Xenia");
        amigos(eu, amigo);
        PerfilActivity perfil = perfil(estranho, eu);
        // On a stranger's profile the button sends a request, and the status afterwards is OK.
        perfil.findViewById(R.id.amizade_button_perfil).performClick();
        esperar(() -> "Amizade enviada com sucesso!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("OK", UsuarioService.verifyAmizade(String.valueOf(eu.getId()), String.valueOf(estranho.getId())).getStatus());

        PerfilActivity perfilAmigo = perfil(amigo, eu);
        // On a friend's profile the same button deletes the friendship, and the status becomes
        // NOK.
        perfilAmigo.findViewById(R.id.amizade_button_perfil).performClick();
        esperar(() -> "Amizade deletada com sucesso!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("NOK", UsuarioService.verifyAmizade(String.valueOf(eu.getId()), String.valueOf(amigo.getId())).getStatus());
    }

    @Test
    public void peopleSearchListsMatchesOpensProfilesAndShowsEmpty() {
        Usuario eu = usuario("Yara");
        usuario("Zeca Pagodinho");
        usuario("Zeca Baleiro");
        MainActivity main = main(eu);
        main.tabLayout.getTabAt(1).select();
        main.findViewById(R.id.pesquisa_pessoas_button).performClick();
        SearchView busca = main.findViewById(R.id.bar_search);
        RecyclerView lista = main.findViewById(R.id.recyclerSearch);
        // The photo user is created after the search tab is open. The lowercase query "xica" still
        // finds "Xica Fotografada", whose row must load its photo.
        comFoto("Xica Fotografada");
        busca.setQuery("xica", false);
        esperar(() -> lista.getVisibility() == View.VISIBLE && textos(lista, R.id.nome_usuario_card).size() == 1);
        esperar(() -> fotoCarregada(lista, R.id.foto_usuario_card));
        busca.setQuery("zeca", false);
        esperar(() -> textos(lista, R.id.nome_usuario_card).size() == 2);
        // Both matches are listed in the order they were created; without a photo their image
        // views stay empty.
        assertEquals(Arrays.asList("Zeca Pagodinho", "Zeca Baleiro"), textos(lista, R.id.nome_usuario_card));
        assertEquals(Arrays.asList(null, null), fotos(lista, R.id.foto_usuario_card));

        // Clicking the second row starts PerfilActivity with that user as the "usuario" extra.
        lista.getChildAt(1).findViewById(R.id.mainHolderUsuario).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("Zeca Baleiro", ((Usuario) intent.getSerializableExtra("usuario")).getNome());
        assertEquals(PerfilActivity.class.getName(), intent.getComponent().getClassName());

        // A query with no match shows the empty_search view.
        busca.setQuery("ninguem", false);
        esperar(() -> main.findViewById(R.id.empty_search).getVisibility() == View.VISIBLE);
    }

    @Test
    public void profileTabShowsTheUserOrTheLoginPrompt() {
        Usuario eu = usuario("Abel");
        // 150 experience puts Abel at level 2, with 200 shown as the next level's threshold.
        UsuarioService.updateExperiencia(String.valueOf(eu.getId()), 150.0);
        MainActivity main = main(UsuarioService.findById(String.valueOf(eu.getId())).getUsuario());
        assertEquals("Abel", texto(main, R.id.nome_usuario));
        assertEquals("2", texto(main, R.id.nivel_usuario));
        assertEquals("150", texto(main, R.id.exp_usuario));
        assertEquals("200", texto(main, R.id.exp_prox_nivel_usuario));

        // With no user, MainActivity shows the guest layout, whose login button starts
        // LoginActivity.
        MainActivity guest = main(null);
        assertEquals(View.VISIBLE, guest.findViewById(R.id.anonimo_layout_perfil).getVisibility());
        guest.findViewById(R.id.fazer_login_button_perfil).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickedCoverIsSentShownAndServed() throws Exception {
        Usuario eu = usuario("Bianca");
        MainActivity main = main(eu);
        main.findViewById(R.id.edit_capa_button).performClick();
        // The edit button starts an ACTION_PICK for a result, and the test answers it with a file
        // URI.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());

        // A real 40x20 PNG is written so that decoding succeeds.
        File imagem = File.createTempFile("capa", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(imagem)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(imagem)));
        esperar(() -> "Capa alterada com sucesso.".equals(ShadowToast.getTextOfLatestToast()));
        // The backend stores the new cover URL, which must serve a non-empty body.
        String url = backend.usuarios.get(eu.getId()).get("imagem_capa").getAsString();
        try (InputStream servida = new URL(url).openStream()) {
            assertTrue(servida.readAllBytes().length > 0);
        }

        // Robolectric now rejects undecodable data, so a text file fails to decode and its toast
        // is asserted at once, without waiting.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File texto = File.createTempFile("capa", ".txt");
        Files.writeString(texto.toPath(), "sem imagem");
        main.findViewById(R.id.edit_capa_button).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(texto)));
        assertEquals("Ocorreu um erro ao mudar a capa.", ShadowToast.getTextOfLatestToast());
        // A valid image sent while requests fail gives the other, upload-error toast.
        semServidor(() -> {
            main.findViewById(R.id.edit_capa_button).performClick();
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(imagem)));
            esperar(() -> "Ocorreu um erro ao alterar a capa.".equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    @Test
    public void rateBarShowsAboveLevelFourUntilRated() {
        Usuario eu = usuario("Caio");
        String id = String.valueOf(eu.getId());
        // 500 experience is enough for the rate bar to show.
        UsuarioService.updateExperiencia(id, 500.0);
        MainActivity main = main(UsuarioService.findById(id).getUsuario());
        View rate = main.findViewById(R.id.rate_layout);
        assertEquals(View.VISIBLE, rate.getVisibility());
        // The click opens the market page for the app id and sets avaliou_app on the backend; a
        // MainActivity built with the updated user then hides the bar.
        rate.performClick();
        assertEquals("market://details?id=com.elbetra.animeup", shadowOf(main).getNextStartedActivity().getDataString());
        esperar(() -> backend.usuarios.get(eu.getId()).get("avaliou_app").getAsBoolean());

        MainActivity depois = main(UsuarioService.findById(id).getUsuario());
        assertEquals(View.GONE, depois.findViewById(R.id.rate_layout).getVisibility());
    }

    @Test
    public void friendsTabAcceptsAndDeclinesRequests() {
        Usuario eu = usuario("Dora"), aceito = usuario("Edu"), recusado = usuario("Fred");
        // Gil's request is sent first and is the only one with a photo, so the photo check reads
        // the first row.
        amizade(comFoto("Gil"), eu);
        amizade(aceito, eu);
        amizade(recusado, eu);
        MainActivity main = main(eu);
        main.findViewById(R.id.amigos_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView lista = main.findViewById(R.id.recyclerAmigos);
        esperar(() -> textos(lista, R.id.nome_amigo_card).size() == 3);
        esperar(() -> fotoCarregada(lista, R.id.foto_amigo_card));
        // Declining removes Gil's row, and the two rows left show no photo.
        linha(lista, R.id.nome_amigo_card, "Gil").findViewById(R.id.recusar_amizade_button).performClick();
        esperar(() -> textos(lista, R.id.nome_amigo_card).size() == 2);
        assertEquals(Arrays.asList(null, null), fotos(lista, R.id.foto_amigo_card));

        // Accepting keeps Edu's row but hides its pending controls, and the friendship shows as
        // accepted from Edu's side too.
        linha(lista, R.id.nome_amigo_card, "Edu").findViewById(R.id.aceitar_amizade_button).performClick();
        esperar(() -> linha(lista, R.id.nome_amigo_card, "Edu").findViewById(R.id.layout_controle_naoAceito).getVisibility() == View.GONE);
        assertEquals("OK", UsuarioService.verifyAmizade(String.valueOf(eu.getId()), String.valueOf(aceito.getId())).getStatus());
        assertTrue(UsuarioService.findAmigosByUser(String.valueOf(aceito.getId())).getAmigos().get(0).getAmizade_status());

        // Declining Fred removes both the row and the request; linha returns null once no row has
        // that text.
        linha(lista, R.id.nome_amigo_card, "Fred").findViewById(R.id.recusar_amizade_button).performClick();
        esperar(() -> textos(lista, R.id.nome_amigo_card).equals(List.of("Edu")));
        assertEquals("NOK", UsuarioService.verifyAmizade(String.valueOf(eu.getId()), String.valueOf(recusado.getId())).getStatus());
        assertNull(linha(lista, R.id.nome_amigo_card, "Fred"));
    }
}
