/*
 * Robolectric tests of startup: with no stored user, splash() leads to LoginActivity, and the
 * guest button starts MainActivity with no "utilizador" extra; there five tabs exist and, once tab
 * 0 is selected, the guest prompts for posts and profile are visible.
 */
package com.elbetra.animeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elbetra.animeup.activity.LoginActivity;
import com.elbetra.animeup.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppCase {

    @Test
    public void splashWithoutStoredUserOpensLogin() {
        assertEquals(LoginActivity.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void guestEntersMainWithLoginPrompts() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_anonimo_button).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNull(next.getSerializableExtra("utilizador"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(5, main.tabLayout.getTabCount());
        main.tabLayout.getTabAt(0).select();
        // Runs the work posted by the tab selection before the visibilities are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.anonimo_layout_posts).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.anonimo_layout_perfil).getVisibility());
        // Throws, failing the test, if this icon font is missing from assets.
        main.getAssets().open("fonts/communitymaterial-font-v2.0.46.ttf").close();
    }
}
