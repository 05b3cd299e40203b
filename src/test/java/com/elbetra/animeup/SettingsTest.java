/*
 * Drives the Settings screen under Robolectric and checks that each control writes its value to
 * the "prefs" SharedPreferences file and changes what other screens show. Settings is always
 * opened the way a user opens it: a click on the profile tab's settings button in a MainActivity,
 * then building the activity from the intent that click started. Each test therefore first needs a
 * MainActivity from the shared base class. Effects that only appear once Settings closes are
 * checked after its controller runs pause, stop and destroy.
 */
package com.elbetra.animeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.elbetra.animeup.activity.LoginActivity;
import com.elbetra.animeup.activity.MainActivity;
import com.elbetra.animeup.activity.SettingsActivity;
import com.elbetra.animeup.model.Usuario;
import com.elbetra.animeup.service.UsuarioService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends AppCase {

    /**
     * Reads the same file that the app's settings are asserted against; mode 0 is
     * Context.MODE_PRIVATE.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0);
    }

    /** Opens Settings as the user does, from the profile tab's settings button. */
    private static ActivityController<SettingsActivity> settings(MainActivity main) {
        main.findViewById(R.id.setting_button).performClick();
        // getNextStartedActivity consumes the intent recorded by the click, so a second call
        // without another click returns null.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    /**
     * Selects tab index 4 and waits until at least one cell has a title, so callers get a grid
     * whose first child exists.
     */
    private static RecyclerView animesGrid(MainActivity main) {
        main.tabLayout.getTabAt(4).select();
        RecyclerView grid = main.findViewById(R.id.recyclerAnimes);
        esperar(() -> !textos(grid, R.id.titleBloco).isEmpty());
        return grid;
    }

    /**
     * Assumes the grid has already laid out a child; getChildAt(0) is null otherwise.
     */
    private static ImageView firstCover(RecyclerView grid) {
        return grid.getChildAt(0).findViewById(R.id.imageBloco);
    }

    @Test
    public void imageSwitchesStoreTheirChoiceAndTheAnimeOneStopsCovers() {
        MainActivity main = main(usuario("Carla"));
        ImageView cover = firstCover(animesGrid(main));
        // The cover must load while the switch is still on, so a later null drawable can only come
        // from the setting.
        esperar(() -> cover.getDrawable() != null);

        SettingsActivity settings = settings(main).get();
        // Each switch starts on, and one click turns it off; the true defaults in getBoolean make
        // the asserts fail if nothing was written.
        settings.switchAnimes.performClick();
        settings.switchFotos.performClick();
        settings.switchCapas.performClick();
        assertFalse(prefs().getBoolean("downloadImagemAnimes", true));
        assertFalse(prefs().getBoolean("downloadImagemFotos", true));
        assertFalse(prefs().getBoolean("downloadImagemCapas", true));

        // A fresh MainActivity reads the stored choice. Idling one second gives the image loader
        // time to deliver, so a null drawable means no cover was requested, not that it was still
        // loading.
        RecyclerView grid = animesGrid(main(usuario("Carla")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(firstCover(grid).getDrawable());
    }

    @Test
    public void gridSpinnerStoresColumnsAndChangesTheProfileList() {
        MainActivity main = main(usuario("Davi"));
        RecyclerView lista = main.findViewById(R.id.recyclerAssistindo);
        ActivityController<SettingsActivity> controller = settings(main);
        // Spinner positions 0, 1 and 2 map to 4, 3 and 2 columns; idling lets the selection
        // listener posted on the main looper run before the read.
        int[] colunas = {4, 3, 2};
        for (int i = 0; i < 3; i++) {
            controller.get().spinnerVisual.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(colunas[i], prefs().getInt("colunasPadrao", 0));
        }
        // The loop ends on position 2, so the profile list must show 2 columns once Settings is
        // torn down.
        controller.pause().stop().destroy();
        assertEquals(2, ((GridLayoutManager) lista.getLayoutManager()).getSpanCount());
    }

    @Test
    public void settingsOpensBeforeTheAnimesTabIsShownInALaterRun() {
        // The column count is changed before the animes tab is ever selected, so the grid built
        // afterwards must take the stored value of 2.
        prefs().edit().putBoolean("animesOk", true).commit();
        MainActivity main = main(usuario("Elisa"));
        ActivityController<SettingsActivity> controller = settings(main);
        controller.get().spinnerVisual.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        assertEquals(2, ((GridLayoutManager) animesGrid(main).getLayoutManager()).getSpanCount());
    }

    @Test
    public void historySpinnerLimitsTheHistoryList() {
        Usuario usuario = usuario("Fabio");
        // Twelve entries exceed the smallest limit of 10, so the list size shows which limit
        // applies.
        for (long anime = 1; anime <= 12; anime++)
            UsuarioService.gerenciaHistorico(String.valueOf(usuario.getId()), anime);
        MainActivity main = main(usuario);
        SettingsActivity settings = settings(main).get();
        int[] itens = {10, 20, 30};
        // Walks positions 2, 1 and 0 (30, 20 and 10), so the last stored value is 10.
        for (int i = 2; i >= 0; i--) {
            settings.spinnerHistorico.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(itens[i], prefs().getInt("itensHistorico", 0));
        }
        main.findViewById(R.id.historic_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView historico = main.findViewById(R.id.recyclerHistorico);
        // The list fills asynchronously; exactly 10 of the 12 entries must appear.
        esperar(() -> historico.getAdapter() != null && historico.getAdapter().getItemCount() > 0);
        assertEquals(10, historico.getAdapter().getItemCount());
    }

    @Test
    public void logoutForgetsTheUserAndSplashOpensLogin() {
        // Stores the user id as a previous login would, then boots MainActivity through the splash
        // intent.
        prefs().edit().putLong("usuarioId", usuario("Gil").getId()).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, splash()).setup().get();
        SettingsActivity settings = settings(main).get();
        settings.logoutButton.performClick();
        // With a default of -1, this assert fails if the key is only removed; logout must store 0.
        assertEquals(0, prefs().getLong("usuarioId", -1));
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        // splash() is built again after logout, and with 0 stored it now targets LoginActivity
        // instead of MainActivity.
        assertEquals(LoginActivity.class.getName(), splash().getComponent().getClassName());
    }
}
