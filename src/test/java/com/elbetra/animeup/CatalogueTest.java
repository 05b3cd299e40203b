/*
 * Drives the catalogue screens through the UI against the backend that AppCase starts, and checks
 * what they show against the backend's own data. The helpers derive the expected names straight
 * from backend.animes and look animes up through AnimeService. They also open AnimeActivity with
 * or without a user and apply a filter from the floating menu. Most tests end by running steps
 * through semServidor, checking that the screen shows its failure and stops calling. Tests that
 * pass a null user follow the guest path, where nothing is recorded and the per-user menu stays
 * hidden.
 */
package com.elbetra.animeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.elbetra.animeup.activity.AnimeActivity;
import com.elbetra.animeup.activity.MainActivity;
import com.elbetra.animeup.activity.PlayerActivity;
import com.elbetra.animeup.model.Anime;
import com.elbetra.animeup.model.Usuario;
import com.elbetra.animeup.service.AnimeService;
import com.elbetra.animeup.service.UsuarioService;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class CatalogueTest extends AppCase {

    /** Names of the catalogue's animes that match, in the replacement's order. */
    private static List<String> nomes(Predicate<JsonObject> condicao, Comparator<JsonObject> ordem) {
        // Copies the list so that sorting never reorders backend.animes, which the tests index by
        // position; a null order keeps the backend's order.
        List<JsonObject> animes = new ArrayList<>(backend.animes);
        if (ordem != null)
            animes.sort(ordem);
        List<String> nomes = new ArrayList<>();
        for (JsonObject anime : animes)
            if (condicao.test(anime))
                nomes.add(anime.get("nome").getAsString());
        return nomes;
    }

    private static Anime anime(String nome) {
        // Takes the first match of a name search as the app's own Anime, so the tests use the ids
        // and ranks that the app sees.
        return AnimeService.findByNome(nome).getAnimes().get(0);
    }

    private static AnimeActivity animeActivity(Usuario usuario, Anime anime) {
        // A null user opens the page as a guest.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnimeActivity.class)
                .putExtra("utilizador", usuario).putExtra("anime", anime);
        return Robolectric.buildActivity(AnimeActivity.class, intent).setup().get();
    }

    private static void filtrar(MainActivity main, int fab, String entrada) {
        // Idling after opening the filter menu lets the filter list show before the row is looked
        // up. linha answers null for an entry not in the list, so a wrong entry ends in a
        // NullPointerException.
        main.findViewById(fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        linha(main.findViewById(R.id.recyclerFiltros), R.id.filter_text, entrada).performClick();
    }

    @Test
    public void animesTabBrowsesByRankFiltersScrollsAndOpens() {
        MainActivity main = main(null);
        main.tabLayout.getTabAt(4).select();
        RecyclerView grid = main.findViewById(R.id.recyclerAnimes);
        TextView header = main.findViewById(R.id.header_animes_text);
        // The first page holds 50 animes under the header "Populares".
        esperar(() -> grid.getAdapter().getItemCount() == 50);
        assertEquals("Populares", header.getText().toString());
        // Expected order: backend animes sorted by descending rank, cut to the first 50.
        Comparator<JsonObject> rank = Comparator.comparingLong((JsonObject a) -> a.get("rank").getAsLong()).reversed();
        assertEquals(nomes(a -> true, rank).subList(0, 50), textos(grid, R.id.titleBloco));

        // Scrolling past the last row fetches more pages until the grid holds the whole catalogue.
        rolar(grid);
        esperar(() -> grid.getAdapter().getItemCount() == backend.animes.size());

        filtrar(main, R.id.fab_categorias, "Fantasia");
        // A category matches when the anime's categorias text contains it, and the results keep
        // the backend's order.
        List<String> fantasia = nomes(a -> a.get("categorias").getAsString().contains("Fantasia"), null);
        esperar(() -> "Fantasia".equals(header.getText().toString()) && textos(grid, R.id.titleBloco).equals(fantasia));

        // Takes the first anime's year, so at least one anime matches; animes without "ano" never
        // match.
        String ano = backend.animes.get(0).get("ano").getAsString();
        filtrar(main, R.id.fab_ano, ano);
        esperar(() -> textos(grid, R.id.titleBloco).equals(nomes(a -> a.has("ano") && a.get("ano").getAsString().equals(ano), null)));
        assertEquals(ano, header.getText().toString());

        filtrar(main, R.id.fab_az, "H");
        esperar(() -> "H".equals(header.getText().toString()));
        // The letter filter keeps names that start with the letter, sorted by name.
        List<String> letraH = nomes(a -> a.get("nome").getAsString().startsWith("H"), Comparator.comparing(a -> a.get("nome").getAsString()));
        esperar(() -> textos(grid, R.id.titleBloco).equals(letraH));
        filtrar(main, R.id.fab_az, "Q");
        // The "Q" filter shows the failure view in place of the grid.
        esperar(() -> main.findViewById(R.id.failed_animes).getVisibility() == View.VISIBLE);

        filtrar(main, R.id.fab_az, "H");
        // Choosing "H" again brings the grid back with the same rows.
        esperar(() -> grid.getVisibility() == View.VISIBLE && textos(grid, R.id.titleBloco).equals(letraH));
        long antes = anime(letraH.get(0)).getRank();
        grid.getChildAt(0).findViewById(R.id.mainHolderAnime).performClick();
        // The click starts AnimeActivity with the chosen Anime as the "anime" extra.
        Anime aberto = (Anime) shadowOf(main).getNextStartedActivity().getSerializableExtra("anime");
        assertEquals(letraH.get(0), aberto.getNome());
        // Opening an anime raises its rank by one on the server, so a rank of 5 read before
        // becomes 6.
        esperar(() -> anime(letraH.get(0)).getRank() == antes + 1);

        semServidor(() -> {
            filtrar(main, R.id.fab_az, "H");
            esperar(() -> main.findViewById(R.id.failed_animes).getVisibility() == View.VISIBLE);
        });

        // A fresh MainActivity, built from the same intent and recreated while the animes tab is
        // selected, must still apply a letter filter and update its header.
        ActivityController<MainActivity> recriada = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        recriada.get().tabLayout.getTabAt(4).select();
        recriada.recreate();
        filtrar(recriada.get(), R.id.fab_az, "H");
        TextView headerRecriado = recriada.get().findViewById(R.id.header_animes_text);
        esperar(() -> "H".equals(headerRecriado.getText().toString()));
    }

    @Test
    public void animeSearchListsMatchesOpensAndShowsEmpty() {
        MainActivity main = main(null);
        main.tabLayout.getTabAt(1).select();
        SearchView busca = main.findViewById(R.id.bar_search);
        RecyclerView lista = main.findViewById(R.id.recyclerSearch);
        // The test expects the lower-case query to match names containing "Gakuen", in backend
        // order.
        busca.setQuery("gakuen", false);
        List<String> esperados = nomes(a -> a.get("nome").getAsString().contains("Gakuen"), null);
        esperar(() -> lista.getVisibility() == View.VISIBLE && textos(lista, R.id.titleBloco).equals(esperados));

        lista.getChildAt(0).findViewById(R.id.mainHolderAnime).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AnimeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(esperados.get(0), ((Anime) intent.getSerializableExtra("anime")).getNome());

        // A query with no match shows the empty view.
        busca.setQuery("nenhum anime", false);
        esperar(() -> main.findViewById(R.id.empty_search).getVisibility() == View.VISIBLE);
    }

    @Test
    public void animePageShowsDetailsAndRecordsTheVisit() {
        Usuario eu = usuario("Gabi");
        Anime anime = anime(backend.animes.get(0).get("nome").getAsString());
        AnimeActivity page = animeActivity(eu, anime);
        shadowOf(Looper.getMainLooper()).idle();
        // Name, year, categories and description are shown as the Anime carries them.
        assertEquals(anime.getNome(), texto(page, R.id.titulo_anime_detalhes));
        assertEquals(anime.getAno(), texto(page, R.id.ano_anime_detalhes));
        assertEquals(anime.getCategorias(), texto(page, R.id.categorias_anime_detalhes));
        assertEquals(anime.getDescricao(), texto(page, R.id.descricao_anime_detalhes));
        // Opening the page with a user records exactly one visit in that user's history, read here
        // with a limit of 10.
        esperar(() -> UsuarioService.findHistoricoById(String.valueOf(eu.getId()), 10).getAnimes().size() == 1);
        assertEquals(anime.getId(), UsuarioService.findHistoricoById(String.valueOf(eu.getId()), 10).getAnimes().get(0).getId());

        // An anime whose JSON lacks "ano" hides the year view.
        String semAno = nomes(a -> !a.has("ano"), null).get(0);
        AnimeActivity semAnoPage = animeActivity(null, anime(semAno));
        assertEquals(View.GONE, semAnoPage.findViewById(R.id.ano_anime_detalhes).getVisibility());
    }

    @Test
    public void fabMenuMarksAndUnmarksForSignedInUsersOnly() {
        Usuario eu = usuario("Hugo");
        Anime anime = anime(backend.animes.get(1).get("nome").getAsString());
        AnimeActivity page = animeActivity(eu, anime);
        FloatingActionButton assistindo = page.findViewById(R.id.fab_andamento);
        // Waits for the menu labels to be filled in before any click.
        esperar(() -> "Adicionar em 'Assistindo'".equals(assistindo.getLabelText()));
        int[] fabs = {R.id.fab_andamento, R.id.fab_completo, R.id.fab_mais_tarde, R.id.fab_favorito};
        String[] rotulos = {"Assistindo", "Completos", "Assistir mais tarde", "Favoritos"};
        // Each of the four buttons toggles: one click turns its label to "Remover de '...'", and a
        // second click turns it back to "Adicionar em ...".
        for (int i = 0; i < fabs.length; i++) {
            FloatingActionButton fab = page.findViewById(fabs[i]);
            fab.performClick();
            String remover = "Remover de '" + rotulos[i] + "'";
            esperar(() -> remover.equals(fab.getLabelText()));
            fab.performClick();
            esperar(() -> fab.getLabelText().startsWith("Adicionar em"));
        }
        page.findViewById(R.id.fab_favorito).performClick();
        esperar(() -> "Remover de 'Favoritos'".equals(((FloatingActionButton) page.findViewById(R.id.fab_favorito)).getLabelText()));
        // The server confirms the favourite set by the last click.
        assertTrue(UsuarioService.verifyAnime(String.valueOf(eu.getId()), anime.getId()).isVerifyFavorito());

        semServidor(() -> {
            // With the server failing, a marking attempt ends with the progress bar hidden, and a
            // page opened then hides the menu button.
            page.findViewById(R.id.fab_completo).performClick();
            esperar(() -> page.progressBar.getVisibility() == View.GONE);
            AnimeActivity semMenu = animeActivity(eu, anime);
            esperar(() -> semMenu.progressBar.getVisibility() == View.GONE);
            assertTrue(((FloatingActionMenu) semMenu.findViewById(R.id.fab_menu_anime)).isMenuButtonHidden());
        });

        AnimeActivity guest = animeActivity(null, anime);
        // A guest page hides the whole menu.
        assertEquals(View.GONE, guest.findViewById(R.id.fab_menu_anime).getVisibility());
    }

    @Test
    public void listsTabShowsEachListAndTheHistory() {
        Usuario eu = usuario("Iara");
        String id = String.valueOf(eu.getId());
        // Seeds one anime per list plus a favourite, ids 1 to 4, which the checks below take to be
        // backend.animes positions 0 to 3.
        UsuarioService.gerenciaAnime(id, 1L, "Assistindo");
        UsuarioService.gerenciaAnime(id, 2L, "Completo");
        UsuarioService.gerenciaAnime(id, 3L, "MaisTarde");
        UsuarioService.gerenciaFavorito(id, 4L);
        // Twelve visits, ids 1 to 12, in that order.
        for (long anime = 1; anime <= 12; anime++)
            UsuarioService.gerenciaHistorico(id, anime);
        // With a history size of 10, the tab should show the newest ten visits, newest first: ids
        // 12 down to 3.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit().putInt("itensHistorico", 10).commit();
        MainActivity main = main(eu);
        int[][] listas = {{R.id.andamentos_button, R.id.recyclerAssistindo, 1}, {R.id.completos_button, R.id.recyclerCompletos, 2},
                {R.id.mais_tarde_button, R.id.recyclerMaisTarde, 3}, {R.id.favoritos_button, R.id.recyclerFavoritos, 4}};
        for (int[] lista : listas) {
            main.findViewById(lista[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            String nome = backend.animes.get(lista[2] - 1).get("nome").getAsString();
            // Each button's list must hold only its seeded anime; the list is looked up inside the
            // wait, because it may not exist until the click's content shows.
            esperar(() -> main.findViewById(lista[1]) != null && textos(main.findViewById(lista[1]), R.id.titleBloco).equals(List.of(nome)));
        }
        main.findViewById(R.id.historic_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> historico = new ArrayList<>();
        for (int anime = 12; anime > 2; anime--)
            historico.add(backend.animes.get(anime - 1).get("nome").getAsString());
        esperar(() -> main.findViewById(R.id.recyclerHistorico) != null
                && textos(main.findViewById(R.id.recyclerHistorico), R.id.titleBloco).equals(historico));

        RecyclerView lista = main.findViewById(R.id.recyclerHistorico);
        lista.getChildAt(0).findViewById(R.id.mainHolderAnime).performClick();
        // The first history row opens the newest visit, anime 12.
        assertEquals(historico.get(0), ((Anime) abrir(main, AnimeActivity.class).getIntent().getSerializableExtra("anime")).getNome());

        semServidor(() -> {
            main.findViewById(R.id.andamentos_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // With the server failing, both the list and the history show their failure views.
            esperar(() -> main.findViewById(R.id.failed_assistindo).getVisibility() == View.VISIBLE);
            main.findViewById(R.id.historic_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            esperar(() -> main.findViewById(R.id.failed_historico).getVisibility() == View.VISIBLE);
        });
    }

    @Test
    public void episodesListInBothOrdersAndPlayingMovesTheBookmark() {
        Usuario eu = usuario("Jonas");
        Anime anime = anime(backend.animes.get(2).get("nome").getAsString());
        // Bookmarks episode id 7 before the page opens.
        UsuarioService.gerenciaBookmark(String.valueOf(eu.getId()), anime.getId(), 7L);
        AnimeActivity page = animeActivity(eu, anime);
        page.findViewById(R.id.episodios_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView lista = page.findViewById(R.id.anime_content).findViewById(R.id.recyclerEpisodios);
        // Episodes start in descending order, and the bookmark mark sits only on the last row,
        // Episódio 1, the bookmarked one.
        esperar(() -> textos(lista, R.id.nome_episodio).equals(List.of("Episódio 3", "Episódio 2", "Episódio 1")));
        assertEquals(View.VISIBLE, lista.getChildAt(2).findViewById(R.id.bookmark).getVisibility());
        assertEquals(View.GONE, lista.getChildAt(0).findViewById(R.id.bookmark).getVisibility());
        // The ascending button flips the order.
        page.findViewById(R.id.asc_button).performClick();
        esperar(() -> textos(lista, R.id.nome_episodio).equals(List.of("Episódio 1", "Episódio 2", "Episódio 3")));

        lista.getChildAt(2).findViewById(R.id.mainHolderEpisodio).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button plays inside the app: PlayerActivity gets the episode's link and
        // name as extras.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent player = shadowOf(page).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("https://videos.example/3/3.mp4", player.getStringExtra("url"));
        assertEquals("Episódio 3", player.getStringExtra("nome"));
        // Playing moves the bookmark: Episódio 3, now the third row, shows it and Episódio 1 loses
        // it.
        esperar(() -> lista.getChildAt(2).findViewById(R.id.bookmark).getVisibility() == View.VISIBLE
                && lista.getChildAt(0).findViewById(R.id.bookmark).getVisibility() == View.GONE);
        // Each play adds 25 experience, so one play gives 25 and a second gives 50; the statistics
        // count one episode after the first play.
        esperar(() -> UsuarioService.findById(String.valueOf(eu.getId())).getUsuario().getExperiencia() == 25.0);
        assertEquals(1, UsuarioService.getEstatisticas(String.valueOf(eu.getId())).getTotalEpisodios());

        lista.getChildAt(0).findViewById(R.id.mainHolderEpisodio).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button hands the link to another app through a chooser whose wrapped intent
        // carries the address.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://videos.example/3/1.mp4", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        // Playing Episódio 1 moves the bookmark back to episode id 7.
        esperar(() -> UsuarioService.findBookmarkByUserAndAnime(String.valueOf(eu.getId()), anime.getId()).getBookmark().getEpisodio_id() == 7L);
        esperar(() -> UsuarioService.findById(String.valueOf(eu.getId())).getUsuario().getExperiencia() == 50.0);
    }

    @Test
    public void newEpisodesPlayAndRecordOnlyForSignedInUsers() {
        Usuario eu = usuario("Katia");
        MainActivity main = main(eu);
        main.tabLayout.getTabAt(3).select();
        RecyclerView lista = main.findViewById(R.id.recyclerLancamentos);
        List<String> novos = new ArrayList<>();
        List<JsonObject> episodios = new ArrayList<>(backend.episodios);
        // Expected order: every backend episode sorted by its "data" text, newest first.
        episodios.sort(Comparator.comparing((JsonObject e) -> e.get("data").getAsString()).reversed());
        for (JsonObject episodio : episodios)
            novos.add(episodio.get("nome").getAsString());
        esperar(() -> textos(lista, R.id.nome_episodio).equals(novos));

        lista.getChildAt(0).findViewById(R.id.mainHolderEpisodio).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Plays the newest episode inside the app; its link_sd is the url passed on.
        assertEquals(episodios.get(0).get("link_sd").getAsString(), shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        esperar(() -> UsuarioService.findById(String.valueOf(eu.getId())).getUsuario().getExperiencia() == 25.0);
        assertEquals(1, UsuarioService.getEstatisticas(String.valueOf(eu.getId())).getTotalEpisodios());

        // Sum of every user's experience before the guest plays; it must stay the same, since a
        // guest records nothing.
        int antes = backend.usuarios.values().stream().mapToInt(u -> u.get("experiencia").getAsInt()).sum();
        MainActivity guest = main(null);
        guest.tabLayout.getTabAt(3).select();
        RecyclerView listaGuest = guest.findViewById(R.id.recyclerLancamentos);
        esperar(() -> textos(listaGuest, R.id.nome_episodio).equals(novos));
        listaGuest.getChildAt(0).findViewById(R.id.mainHolderEpisodio).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The guest's play still opens a screen.
        assertNotEquals(null, shadowOf(guest).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(antes, backend.usuarios.values().stream().mapToInt(u -> u.get("experiencia").getAsInt()).sum());
    }
}
