/*
 * Drives a five-page tab pager for one signed-in user, mapping positions 0 to 4 to the posts,
 * search, profile, new and anime pages, each with a title and a custom icon tab view. The
 * constructor builds every page fragment at once, and getItem only hands those back.
 * instantiateItem re-points the public fields at whatever fragment the pager actually shows,
 * including ones the system restored. Other code reaches the live pages through those fields, as
 * updateColunas does when it forwards a column count to the anime page. The three position
 * switches and the title array must keep the same order.
 */
package com.elbetra.animeup.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.elbetra.animeup.R;
import com.elbetra.animeup.fragment.AnimesFragment;
import com.elbetra.animeup.fragment.NovosFragment;
import com.elbetra.animeup.fragment.PerfilFragment;
import com.elbetra.animeup.fragment.PesquisaFragment;
import com.elbetra.animeup.fragment.PostsFragment;
import com.elbetra.animeup.model.Usuario;

public class TabAdapter extends FragmentPagerAdapter {
    private Context context;
    /**
     * getCount comes from this array's length, and getPageTitle indexes it directly, so a position
     * outside 0 to 4 throws ArrayIndexOutOfBoundsException there.
     */
    private String[] tabTitles = new String[]{"POSTS", "PESQUISA", "PERFIL", "NOVOS", "ANIMES"};
    /**
     * Holds the image view of the tab built by the latest getTabView call only; each call
     * overwrites it.
     */
    public IconicsImageView icon;
    public PerfilFragment perfilFragment;
    public PesquisaFragment pesquisaFragment;
    public AnimesFragment animesFragment;
    public PostsFragment postsFragment;
    public NovosFragment novosFragment;
    public Usuario utilizador;

    /**
     * All five fragments are built here for the same user, so getItem always hands back these
     * instances and never creates new ones; restored pages replace them in instantiateItem.
     */
    public TabAdapter(FragmentManager fm, Context context, Usuario utilizador) {
        super(fm);
        this.context = context;
        this.utilizador = utilizador;
        postsFragment = PostsFragment.newInstance(utilizador);
        pesquisaFragment = PesquisaFragment.newInstance(utilizador);
        perfilFragment = PerfilFragment.newInstance(utilizador);
        novosFragment = NovosFragment.newInstance(utilizador);
        animesFragment = AnimesFragment.newInstance(utilizador);
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // A position outside 0 to 4 matches no case, and null is returned.
        switch (position) {
            case 0:
                fragment = postsFragment;
                break;
            case 1:
                fragment = pesquisaFragment;
                break;
            case 2:
                fragment = perfilFragment;
                break;
            case 3:
                fragment = novosFragment;
                break;
            case 4:
                fragment = animesFragment;
                break;
        }

        return fragment;
    }

    /**
     * Once the activity is recreated, the pager hands back the fragments the system restored and
     * does not call getItem; the fields are pointed at those, so callers reach the pages shown.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass call returns the fragment the FragmentManager already holds for this
        // position, or else the one from getItem; the casts below rely on the position order
        // matching the fragment types.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);

        switch (position) {
            case 0:
                postsFragment = (PostsFragment) fragment;
                break;
            case 1:
                pesquisaFragment = (PesquisaFragment) fragment;
                break;
            case 2:
                perfilFragment = (PerfilFragment) fragment;
                break;
            case 3:
                novosFragment = (NovosFragment) fragment;
                break;
            case 4:
                animesFragment = (AnimesFragment) fragment;
                break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    public View getTabView(int position) {
        // Inflated with no parent, so layout parameters set on the layout's root are not applied
        // here.
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_tab, null);

        icon = (IconicsImageView) v.findViewById(R.id.icon_tab);

        // All icons use md_grey_300; the profile icon at position 2 is 30dp and the rest are 20dp.
        // A position outside 0 to 4 returns the view with the icon left as the layout set it.
        if (position == 0) {
            IconicsDrawable tabIcon = new IconicsDrawable(context)
                    .icon(CommunityMaterial.Icon.cmd_format_float_center)
                    .color(context.getResources().getColor(R.color.md_grey_300))
                    .sizeDp(20);
            icon.setImageDrawable(tabIcon);
        } else if (position == 1) {
            IconicsDrawable tabIcon = new IconicsDrawable(context)
                    .icon(CommunityMaterial.Icon.cmd_magnify)
                    .color(context.getResources().getColor(R.color.md_grey_300))
                    .sizeDp(20);
            icon.setImageDrawable(tabIcon);
        } else if (position == 2) {
            IconicsDrawable tabIcon = new IconicsDrawable(context)
                    .icon(CommunityMaterial.Icon.cmd_account_circle)
                    .color(context.getResources().getColor(R.color.md_grey_300))
                    .sizeDp(30);
            icon.setImageDrawable(tabIcon);
        } else if (position == 3) {
            IconicsDrawable tabIcon = new IconicsDrawable(context)
                    .icon(CommunityMaterial.Icon.cmd_fire)
                    .color(context.getResources().getColor(R.color.md_grey_300))
                    .sizeDp(20);
            icon.setImageDrawable(tabIcon);
        } else if (position == 4) {
            IconicsDrawable tabIcon = new IconicsDrawable(context)
                    .icon(CommunityMaterial.Icon.cmd_view_module)
                    .color(context.getResources().getColor(R.color.md_grey_300))
                    .sizeDp(20);
            icon.setImageDrawable(tabIcon);
        }

        return v;
    }

    /**
     * Only the anime page is affected. animesOk decides between changeVisualizacao and
     * setColunas; the grid changes only once the anime page has made its adapter.
     */
    public void updateColunas(int colunas, boolean animesOk) {
        // For example, updateColunas(3, true) before the anime page's adapter exists only stores 3
        // through setColunas instead of redrawing the grid.
        if (animesOk && animesFragment.animeAdapter != null)
            animesFragment.changeVisualizacao(colunas);
        else
            animesFragment.setColunas(colunas);
    }
}
