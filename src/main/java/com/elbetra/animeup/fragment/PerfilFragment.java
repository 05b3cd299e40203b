/*
 * Shows either a logged-in user's profile or, when no user was passed in the arguments, a screen
 * that only offers a way to log in. onCreateView inflates the layout and calls setup, which first
 * reads the argument and every view reference, then fills the user fields and wires the buttons.
 * Changing the cover goes through the system image picker: onActivityResult shrinks the picked
 * image, and taskUpdateCapa encodes and uploads it on a background thread, posting the result back
 * to the UI thread. Three tab buttons swap a child fragment into perfil_content under one shared
 * tag, which updateAmigos and changeVisualizacao look up again.
 */
package com.elbetra.animeup.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.elbetra.animeup.activity.LoginActivity;
import com.elbetra.animeup.activity.MainActivity;
import com.elbetra.animeup.activity.SettingsActivity;
import com.elbetra.animeup.model.Response;
import com.elbetra.animeup.model.Usuario;
import com.elbetra.animeup.service.UsuarioService;
import com.elbetra.animeup.utils.Rounded;
import com.elbetra.animeup.utils.Utils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PerfilFragment extends Fragment
{
    //region VARIÁVEIS GLOBAIS
    public Usuario utilizador;

    public ImageView capaUsuario;
    public ImageView foto;
    public TextView nome;
    public TextView nivel;
    public TextView exp;
    public TextView expProxNivel;
    public TextView premium;
    public ImageButton configButton;
    public ImageButton mudaCapaButton;
    public CoordinatorLayout contentFragment;
    public LinearLayout anonimoLayout;
    public TextView fazerLoginButton;
    public FrameLayout usuarioPanel;
    public LinearLayout topButtonsLayout;
    public SharedPreferences sharedPrefs;
    public Typeface heroFont;

    public ImageButton listasButton;
    public ImageButton estatisticasButton;
    public ImageButton amigosButton;

    public LinearLayout rateLayout;
    public ProgressBar progressBar;
    public Response response;

    /**
     * Request code sent with the picker intent in setupButtons.
     */
    int RESULT_LOAD_IMG = 1;
    //endregion

    //region BUILDER

    // Método utilizado para iniciar o fragmento
    public static PerfilFragment newInstance(Usuario utilizador) {
        // Stores the user under the key "utilizador", which setupVariables reads back. Passing
        // null gives the anonymous screen.
        PerfilFragment perfilFragment = new PerfilFragment();
        Bundle args = new Bundle();
        args.putSerializable("utilizador", utilizador);
        perfilFragment.setArguments(args);
        return perfilFragment;
    }

    //endregion

    //region MÉTODOS

    // Método do ciclo de vida do fragmento
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    // Método do ciclo de vida do fragmento
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_perfil, container, false);
        setup(view);
        return view;
    }

    // Método declarado para receber o resultado da escolha da imagem de capa
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Se o resultado da activity voltou certo
        if(resultCode == Activity.RESULT_OK){
            try {
                // Utiliza o uri recebido para receber a imagem nestes "resultados" e posteriormente realizar o upload no servidor
                final Uri imageUri = data.getData();
                // This first stream is used up by the size-only pass below, so the image is opened
                // a second time for the real decode.
                final InputStream imageStream = getActivity().getContentResolver().openInputStream(imageUri);
                // Only the size is read first, so a large photo is never decoded whole.
                BitmapFactory.Options opcoes = new BitmapFactory.Options();
                opcoes.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(imageStream, null, opcoes);
                imageStream.close();

                int imageWidth = opcoes.outWidth;
                int imageHeight = opcoes.outHeight;
                float scale;

                // Se a imagem for maior que 4000px em algum lado
                if(imageWidth > 4000 || imageHeight > 4000){
                    scale = 0.2f;
                }
                // Se a imagem for maior que 3000px em algum lado
                else if(imageWidth > 3000 || imageHeight > 3000){
                    scale = 0.3f;
                }
                // Se a imagem for maior que 2000px em algum lado
                else if(imageWidth > 2000 || imageHeight > 2000){
                    scale = 0.4f;
                }
                // Se a imagem for maior que 1000px em algum lado
                else if(imageWidth > 1000 || imageHeight > 1000){
                    scale = 0.5f;
                }
                else{
                    scale = 1f;
                }

                // Decoded already reduced by the largest power of two that keeps it at least the
                // scaled size.
                opcoes.inJustDecodeBounds = false;
                opcoes.inSampleSize = 1;
                // Doubles the sample size while twice the current size, times scale, is still at
                // most 1. For scale 0.3: 1*2*0.3=0.6 gives 2, then 2*2*0.3=1.2 stops, so the
                // sample size is 2. For 0.2 it reaches 4, for 0.5 it is 2, and for 1 it stays 1.
                while (opcoes.inSampleSize * 2 * scale <= 1)
                    opcoes.inSampleSize *= 2;
                final InputStream imagem = getActivity().getContentResolver().openInputStream(imageUri);
                final Bitmap selectedImage = BitmapFactory.decodeStream(imagem, null, opcoes);
                imagem.close();
                // decodeStream returns null for data it cannot decode; that is told as a failed
                // change.
                if (selectedImage == null) {
                    Toast.makeText(getActivity(), "Ocorreu um erro ao mudar a capa.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The target size comes from the original dimensions, not from the sampled bitmap.
                // A 3500x2000 image sampled by 2 decodes at 1750x1000 and is then resized to
                // 1050x600. Filtering is off, so pixels are picked without smoothing.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(selectedImage, (int)(imageWidth * scale), (int)(imageHeight * scale), false);

                taskUpdateCapa(scaledBitmap);
            }
            catch(IOException e){
                e.printStackTrace();
                Toast.makeText(getActivity(), "Ocorreu um erro ao mudar a capa.", Toast.LENGTH_SHORT).show();
            }
        }else if(resultCode != Activity.RESULT_CANCELED){
            // Cancelling the picker is no error and shows nothing.
            Toast.makeText(getActivity(), "Ocorreu um erro ao mudar a capa.", Toast.LENGTH_SHORT).show();
        }
    }

    //endregion

    //region MÉTODOS AUXILIARES

    // Método utilizado para iniciar os componentes
    public void setup(View root)
    {
        // setupVariables has to run first, because it fills utilizador and the view fields that
        // the branches below use.
        setupVariables(root);

        if(utilizador != null) {
            setupButtons();
            setupUsuario();
        } else
            setupAnonimo();
    }

    // Método utilizado para iniciar as variáveis
    public void setupVariables(View view) {
        // getArguments must be non-null here, which newInstance guarantees.
        utilizador = (Usuario) getArguments().getSerializable("utilizador");

        capaUsuario = (ImageView) view.findViewById(R.id.capa_usuario);
        foto = (ImageView) view.findViewById(R.id.foto_usuario);
        nome = (TextView) view.findViewById(R.id.nome_usuario);
        nivel = (TextView) view.findViewById(R.id.nivel_usuario);
        exp = (TextView) view.findViewById(R.id.exp_usuario);
        expProxNivel = (TextView) view.findViewById(R.id.exp_prox_nivel_usuario);
        premium = (TextView) view.findViewById(R.id.premium_usuario);
        configButton = (ImageButton) view.findViewById(R.id.setting_button);
        mudaCapaButton = (ImageButton) view.findViewById(R.id.edit_capa_button);
        listasButton = (ImageButton) view.findViewById(R.id.listas_button);
        estatisticasButton = (ImageButton) view.findViewById(R.id.estatisticas_button);
        amigosButton = (ImageButton) view.findViewById(R.id.amigos_button);
        contentFragment = (CoordinatorLayout) view.findViewById(R.id.perfil_content);
        usuarioPanel = (FrameLayout) view.findViewById(R.id.usuario_panel);
        anonimoLayout = (LinearLayout) view.findViewById(R.id.anonimo_layout_perfil);
        topButtonsLayout = (LinearLayout) view.findViewById(R.id.perfil_top_buttons_layout);
        rateLayout = (LinearLayout) view.findViewById(R.id.rate_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_perfil);

        fazerLoginButton = (TextView) view.findViewById(R.id.fazer_login_button_perfil);

        // setupUsuario reads these preferences to decide whether the profile images are
        // downloaded.
        sharedPrefs = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);

        // Cria a typeface utilizada
        heroFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Hero.otf");

        premium.setTypeface(heroFont);
    }

    // Método utilizado para iniciar a tela de usuário não logado
    public void setupAnonimo() {
        // The profile content and the top buttons are hidden, so only the login prompt remains
        // visible.
        contentFragment.setVisibility(View.GONE);
        topButtonsLayout.setVisibility(View.GONE);
        anonimoLayout.setVisibility(View.VISIBLE);

        fazerLoginButton.setTypeface(heroFont);
        fazerLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                // The hosting activity is finished once the login screen starts, so it is not left
                // underneath it.
                getActivity().finish();
            }
        });
    }

    // Método utilizado para iniciar a tela de usuário logado
    public void setupUsuario()
    {
        if (utilizador != null)
        {
            // Both settings count as enabled when they have never been stored.
            boolean downloadImagemFotos = sharedPrefs.getBoolean("downloadImagemFotos", true);
            boolean downloadImagemCapas = sharedPrefs.getBoolean("downloadImagemCapas", true);

            if (downloadImagemCapas)
            {
                // A user without a cover URL gets the bundled default cover. The no-cache policies
                // skip Picasso's memory cache and the HTTP cache, so a cover that has just changed
                // is fetched again.
                if(utilizador.getImagem_capa() != null)
                    Picasso.with(getActivity()).load(utilizador.getImagem_capa()).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(capaUsuario);
                else
                    Picasso.with(getActivity()).load(R.drawable.capa_default).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(capaUsuario);
            }
            else
            {
                Picasso.with(getActivity()).load(R.drawable.capa_default).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(capaUsuario);
            }

            if (downloadImagemFotos)
            {
                // When photo downloads are off, the photo view keeps whatever the layout gives it.
                // The loaded photo passes through the Rounded transform.
                Picasso.with(getActivity()).load(utilizador.getImagem_foto()).transform(new Rounded(200, Rounded.Corners.ALL)).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(foto);
            }

            nome.setText(utilizador.getNome());
            nivel.setText(String.valueOf(utilizador.getNivel()));
            // intValue drops any fractional part of the experience, for example 150.7 shows as
            // 150.
            exp.setText(String.valueOf(utilizador.getExperiencia().intValue()));
            // The next-level target is shown as level times 100, so level 5 shows 500.
            expProxNivel.setText(String.valueOf((utilizador.getNivel()) * 100));

            if(utilizador.isPremium()){
                premium.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift
                // for non-premium users.
                premium.setVisibility(View.INVISIBLE);
            }

            // Se o usuário ainda não avaliou o app ele poderá clicar na notação e será redirecionado para a play store. Caso a loja abra, o servidor é avisado
            if(!utilizador.isAvaliou_app() && utilizador.getNivel() > 4){
                // The rating row appears from level 5 onward, and only while the user has not
                // rated the app.
                rateLayout.setVisibility(View.VISIBLE);
                rateLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("market://details?id=com.elbetra.animeup");
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // The row is hidden and the flag set only after startActivity returns
                        // normally. If no app can handle the market URI, the row stays and a
                        // message is shown.
                        try {
                            startActivity(myAppLinkToMarket);
                            rateLayout.setVisibility(View.GONE);
                            utilizador.setAvaliou_app(true);

                            taskAvaliouApp();
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), "Não foi possível abrir a loja", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }

    // Método utilizado para configurar os botões
    public void setupButtons() {
        // The settings and cover icons are drawn white at 20dp. This runs only for a logged-in
        // user.
        configButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_settings).color(getResources().getColor(R.color.white)).sizeDp(20));
        mudaCapaButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_panorama).color(getResources().getColor(R.color.white)).sizeDp(20));

        configButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SettingsActivity.class);
                // Settings receives the same user object that this fragment shows.
                i.putExtra("utilizador", utilizador);
                startActivity(i);
            }
        });

        mudaCapaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's answer comes back through onActivityResult.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, RESULT_LOAD_IMG);
            }
        });

        // After the tab listeners are set, the lists tab is selected, so its fragment fills
        // perfil_content when the profile first opens.
        setupSecundaryTab();
        selectedButton(listasButton);
    }

    // Método reponsável por fazer a aba secundária clicável e direcionar para os respectivos fragmentos
    public void setupSecundaryTab()
    {
        // Each tab button just passes itself to selectedButton, which does both the highlighting
        // and the fragment swap.
        listasButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedButton(listasButton);
            }
        });

        estatisticasButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedButton(estatisticasButton);
            }
        });

        amigosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedButton(amigosButton);
            }
        });
    }

    // Método responsável por fazer as imagens de botão da aba secundária ficarem brancas e mudar o fragmento
    public void selectedButton(ImageButton button){
        // Buttons are compared by identity, so any button other than these three changes nothing.
        // The chosen icon turns white and the other two use colorPrimaryDark. The friends icon is
        // 24dp while the others are 20dp.
        if(button == listasButton){
            listasButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_view_list).color(getResources().getColor(R.color.white)).sizeDp(20));
            estatisticasButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_chart_pie).color(getResources().getColor(R.color.colorPrimaryDark)).sizeDp(20));
            amigosButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_account_multiple).color(getResources().getColor(R.color.colorPrimaryDark)).sizeDp(24));

            try{
                // The new fragment replaces whatever is in perfil_content under the tag
                // PERFIL_CONTENT_FRAGMENT, and it receives the activity intent's extras. An
                // exception is only printed, so the icons may already show the new tab even when
                // the swap failed.
                Utils.replaceFragment(R.id.perfil_content, ListasFragment.newInstance(utilizador), getActivity().getIntent().getExtras(), (MainActivity)getActivity(), null, "PERFIL_CONTENT_FRAGMENT");
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        else if(button == estatisticasButton){
            listasButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_view_list).color(getResources().getColor(R.color.colorPrimaryDark)).sizeDp(20));
            estatisticasButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_chart_pie).color(getResources().getColor(R.color.white)).sizeDp(20));
            amigosButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_account_multiple).color(getResources().getColor(R.color.colorPrimaryDark)).sizeDp(24));

            try{
                Utils.replaceFragment(R.id.perfil_content, EstatisticasFragment.newInstance(utilizador), getActivity().getIntent().getExtras(), (MainActivity)getActivity(), null, "PERFIL_CONTENT_FRAGMENT");
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        else if(button == amigosButton){
            listasButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_view_list).color(getResources().getColor(R.color.colorPrimaryDark)).sizeDp(20));
            estatisticasButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_chart_pie).color(getResources().getColor(R.color.colorPrimaryDark)).sizeDp(20));
            amigosButton.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_account_multiple).color(getResources().getColor(R.color.white)).sizeDp(24));

            try{
                Utils.replaceFragment(R.id.perfil_content, AmigosFragment.newInstance(utilizador), getActivity().getIntent().getExtras(), (MainActivity)getActivity(), null, "PERFIL_CONTENT_FRAGMENT");
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    // Método que encoda o bitmap escolhido para base64 para ser enviado ao servidor
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality)
    {
        // The image is compressed into memory at the given quality (0 to 100) and then
        // Base64-encoded. The DEFAULT flag inserts line breaks into the encoded text.
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return android.util.Base64.encodeToString(byteArrayOS.toByteArray(), android.util.Base64.DEFAULT);
    }

    // Método para atualizar a lista de amigos quando for necessário
    public void updateAmigos(){
        try{
            // Finds the current tab fragment by the shared tag. If that fragment is not an
            // AmigosFragment, the cast throws, the exception is swallowed, and nothing is
            // refreshed.
            AmigosFragment amigosFragment = (AmigosFragment) getFragmentManager().findFragmentByTag("PERFIL_CONTENT_FRAGMENT");

            if(amigosFragment != null && amigosFragment.isVisible())
                amigosFragment.taskGetAmigos();

        } catch(Exception e){}
    }

    // Método para atualizar a visualização das listas pelo número de colunas
    public void changeVisualizacao(int colunas){
        try{
            // Same lookup as updateAmigos: the column change only reaches a visible lists tab, and
            // any other tab makes the cast throw silently.
            ListasFragment listasFragment = (ListasFragment) getFragmentManager().findFragmentByTag("PERFIL_CONTENT_FRAGMENT");

            if(listasFragment != null && listasFragment.isVisible())
                listasFragment.changeVisualizacao(colunas);

        } catch(Exception e){}
    }

    //endregion

    //region ASYNKS

    // Método utilizado para alterar a imagem de capa do usuário
    public void taskUpdateCapa(final Bitmap selectedImage)
    {
        // The progress bar is shown here on the UI thread and hidden again in the callback posted
        // below.
        progressBar.setVisibility(View.VISIBLE);

        Thread myThread = new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                // Encoding and the network call run off the UI thread. The JPEG is written at
                // quality 100, and the upload carries the user id as a string plus a body prefixed
                // with "image/jpeg;base64,".
                final String myBase64Image = encodeToBase64(selectedImage, Bitmap.CompressFormat.JPEG, 100);
                final Response response = UsuarioService.updateCapa(String.valueOf(utilizador.getId()), "image/jpeg;base64," + myBase64Image);

                // If the fragment is no longer attached when the call returns, there is no
                // activity, and the result is dropped.
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);

                            if (response != null) {
                                // Calling equals on the constant avoids a NullPointerException
                                // when the status is null.
                                if ("OK".equals(response.getStatus())) {
                                    capaUsuario.setImageBitmap(selectedImage);
                                    // On success, the bitmap is shown straight away, and the
                                    // message returned by the server becomes the user's new cover
                                    // value.
                                    utilizador.setImagem_capa(response.getMessage());

                                    Toast.makeText(activity, "Capa alterada com sucesso.", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(activity, "Ocorreu um erro ao alterar a capa.", Toast.LENGTH_SHORT).show();
                                    Log.e("ERRO", response.getMessage());
                                }
                            } else
                                taskUpdateCapa(selectedImage);
                        }
                    });
                }
            }
        };

        myThread.start();
    }

    // Método utilizado para informar ao servidor que o usuário clicou na tela de avaliação do app
    public void taskAvaliouApp()
    {
        // Tells the server the user was sent to the store. Any non-null response is ignored, and
        // only a null response makes the call run again from the UI thread.
        Thread myThread = new Thread()
        {
            @Override
            public void run()
            {
                super.run();

                // Runs on the new thread, so the network call does not block the click handler
                // that started it.
                final Response response = UsuarioService.updateAvaliouApp(String.valueOf(utilizador.getId()));

                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (response == null) {
                                taskAvaliouApp();
                            }
                        }
                    });
                }
            }
        };

        myThread.start();
    }

    //endregion
}
