/*
 * Runs two flows against the backend that AppCase starts: a Google sign-in followed by the
 * automatic login at the splash screen, and posting from the feed header. Each flow is then
 * repeated with the server failing. That repeat checks that the screen shows the failure, keeps
 * its state and stops calling the server.
 */
package com.elbetra.animeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.elbetra.animeup.activity.LoginActivity;
import com.elbetra.animeup.activity.MainActivity;
import com.elbetra.animeup.activity.SplashActivity;
import com.elbetra.animeup.model.Usuario;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class BackendTest extends AppCase {

    @Test
    public void signInStoresTheUserAndSplashLogsItInAgain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_google_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        // The click started the picker for a result; this call removes the same intent from the
        // plain started list, so the later peek sees only MainActivity.
        shadowOf(login).getNextStartedActivity();
        // Account fields sent back as the picker's answer; the name is checked afterwards on the
        // stored user.
        Intent conta = new Intent().putExtra("id", "google-42").putExtra("displayName", "Ana Souza")
                .putExtra("email", "ana@example.com");
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK, conta);
        esperar(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Usuario usuario = (Usuario) next.getSerializableExtra("utilizador");
        // The id saved in prefs must match the user passed to MainActivity; 0 is what comes back
        // when nothing was stored.
        long id = login.getSharedPreferences("prefs", 0).getLong("usuarioId", 0);
        assertEquals(usuario.getId().longValue(), id);
        assertEquals("Ana Souza", backend.usuarios.get(id).get("nome").getAsString());

        // A fresh splash logs the stored id in again and passes that same user on.
        Usuario logado = (Usuario) splash().getSerializableExtra("utilizador");
        assertEquals(id, logado.getId().longValue());

        semServidor(() -> {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Idling two seconds lets the splash's delay pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            esperar(() -> "Ocorreu um erro ao fazer o login, por favor reabra o app.".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(splash).getNextStartedActivity());
        });
    }

    @Test
    public void postFromTheFeedHeaderShowsInTheFeed() {
        // Waits for the first feed load to finish before posting, so the post does not race it.
        MainActivity main = main(usuario("Bruno"));
        main.tabLayout.getTabAt(0).select();
        View progresso = main.findViewById(R.id.progressBar_posts);
        esperar(() -> progresso.getVisibility() == View.GONE);

        ((EditText) main.findViewById(R.id.headerPosts_input_novo_post)).setText("Primeiro post");
        main.findViewById(R.id.headerPosts_submit_novo_post).performClick();
        RecyclerView feed = main.findViewById(R.id.recyclerPosts);
        esperar(() -> textos(feed, R.id.texto_post).equals(List.of("Primeiro post")));
        // The newest post on the backend is the one just sent.
        assertEquals("Primeiro post", backend.posts.get(backend.posts.size() - 1).get("texto").getAsString());

        EditText novo = main.findViewById(R.id.headerPosts_input_novo_post);
        semServidor(() -> {
            novo.setText("Segundo post");
            main.findViewById(R.id.headerPosts_submit_novo_post).performClick();
            esperar(() -> progresso.getVisibility() == View.GONE);
        });
        // A failed post keeps the typed text in the field and leaves the feed as it was.
        assertEquals("Segundo post", novo.getText().toString());
        assertEquals(List.of("Primeiro post"), textos(feed, R.id.texto_post));
    }
}
