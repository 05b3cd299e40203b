package com.elbetra.animeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbetra.animeup.activity.MainActivity;
import com.elbetra.animeup.activity.SplashActivity;
import com.elbetra.animeup.model.Usuario;
import com.elbetra.animeup.service.UsuarioService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * Starts one replacement backend on a free port for the test run, before any service reads its
 * base URL, and waits for the app's worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    protected static final Backend backend = iniciar();

    private static Backend iniciar() {
        try {
            Backend backend = new Backend(0);
            System.setProperty("animeup.url", backend.url());
            return backend;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, as the app's worker threads answer. */
    protected static void esperar(BooleanSupplier condicao) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not reached");
    }

    /**
     * Runs the steps while the replacement answers every call with HTTP 500, as a failing server
     * would, then checks that the app has stopped asking by itself.
     */
    protected static void semServidor(Runnable passos) {
        backend.falha = 500;
        try {
            passos.run();
            Thread.sleep(300);
            int pedidos = backend.pedidos;
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals("calls after the failure was shown", pedidos, backend.pedidos);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        } finally {
            backend.falha = 0;
        }
    }

    /** A user signed up on the replacement through the app's own service. */
    protected static Usuario usuario(String nome) {
        return UsuarioService.save("conta-" + nome, nome, nome + "@example.com", null, "google").getUsuario();
    }

    /** Lays the list out tall enough for every row and answers the text of the given view in each. */
    protected static List<String> textos(RecyclerView lista, int id) {
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 480, 20000);
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++)
            textos.add(((TextView) lista.getChildAt(i).findViewById(id)).getText().toString());
        return textos;
    }

    /** The picture each row of the list shows in the image view of the given id. */
    protected static List<Drawable> fotos(RecyclerView lista, int id) {
        List<Drawable> fotos = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++)
            fotos.add(((ImageView) lista.getChildAt(i).findViewById(id)).getDrawable());
        return fotos;
    }

    /** Scrolls a screen-high list down past its last row, as a user's finger would. */
    protected static void rolar(RecyclerView lista) {
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 480, 800);
        lista.scrollBy(0, 100000);
    }

    /** The row of the list whose view of the given id shows the text. */
    protected static View linha(RecyclerView lista, int id, String texto) {
        int posicao = textos(lista, id).indexOf(texto);
        return posicao < 0 ? null : lista.getChildAt(posicao);
    }

    /** Opens the screen the activity last started, as the system would. */
    protected static <T extends Activity> T abrir(Activity origem, Class<T> tela) {
        Intent intent = shadowOf(origem).getNextStartedActivity();
        assertEquals(tela.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    /** Starts the app from SplashActivity and answers the screen it opens once its delay has passed. */
    protected static Intent splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        esperar(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    protected static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static MainActivity main(Usuario usuario) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("utilizador", usuario);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }
}
