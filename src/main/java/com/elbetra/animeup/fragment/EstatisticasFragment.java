/*
 * Shows a user's viewing statistics. The user arrives through the fragment arguments, and
 * onCreateView binds six count labels and a progress bar before starting a background fetch. The
 * worker thread stores the result in the response field and hands control back to the UI thread.
 * There the progress bar is hidden, and the callback either fills the labels or starts the fetch
 * again when the result is null. setupVariables must run before taskGetEstatisticas, because the
 * thread reads utilizador and the callback uses progressBar.
 */
package com.elbetra.animeup.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbetra.animeup.R;
import com.elbetra.animeup.model.Response;
import com.elbetra.animeup.model.Usuario;
import com.elbetra.animeup.service.UsuarioService;

public class EstatisticasFragment extends Fragment {

    public Usuario utilizador;
    public Response response;

    public TextView assistindo, completos, maisTarde, favoritos;
    public TextView totalEpisodios, totalHoras;
    public ProgressBar progressBar;

    // Static - Nova Instancia
    public static EstatisticasFragment newInstance(Usuario utilizador){
        EstatisticasFragment fragment = new EstatisticasFragment();
        Bundle args = new Bundle();
        // The key "utilizador" must match the one setupVariables reads back. The Usuario travels
        // as a Serializable.
        args.putSerializable("utilizador", utilizador);
        fragment.setArguments(args);
        return fragment;
    }

    public EstatisticasFragment() {
        // Requer um construtor vazio
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_estatisticas, container, false);
        setup(root);
        return root;
    }

    public void setup(View root){
        setupVariables(root);
        taskGetEstatisticas();
    }

    // Inicializando as variaveis
    public void setupVariables(View root){
        // getArguments() holds this value only when the fragment was built through newInstance.
        utilizador = (Usuario) getArguments().getSerializable("utilizador");

        assistindo = (TextView) root.findViewById(R.id.quantidade_assistindo);
        completos = (TextView) root.findViewById(R.id.quantidade_completos);
        maisTarde = (TextView) root.findViewById(R.id.quantidade_mais_tarde);
        favoritos = (TextView) root.findViewById(R.id.quantidade_favoritos);
        totalEpisodios = (TextView) root.findViewById(R.id.total_episodios);
        totalHoras = (TextView) root.findViewById(R.id.total_horas);

        progressBar = (ProgressBar) root.findViewById(R.id.progressBar_estatisticas);

    }

    // Mostrando os itens
    public void setupEstatisticas(){
        // Each count becomes text through String.valueOf, so a count of 12 shows as "12". This
        // reads response, so it is only called once the fetch has set it.
        assistindo.setText(String.valueOf(response.getQuantidadeAssistindo()));
        completos.setText(String.valueOf(response.getQuantidadeCompletos()));
        maisTarde.setText(String.valueOf(response.getQuantidadeMaisTarde()));
        favoritos.setText(String.valueOf(response.getQuantidadeFavoritos()));
        totalEpisodios.setText(String.valueOf(response.getTotalEpisodios()));
        totalHoras.setText(String.valueOf(response.getTotalHoras()));
    }

    // Thread - Get Estatisticas
    public void taskGetEstatisticas(){
        progressBar.setVisibility(View.VISIBLE);
        Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();

                // This runs off the main thread. The field is written here and read later on the
                // UI thread.
                response = UsuarioService.getEstatisticas(String.valueOf(utilizador.getId()));

                // getActivity() is null once the fragment is detached, and then the result is left
                // unused and no view is touched.
                final Activity activity = getActivity();
                if (activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        if(response != null){
                            setupEstatisticas();
                        } else {
                            // A null response starts a new fetch, which shows the progress bar
                            // again, so the spinner stays until a non-null result arrives.
                            taskGetEstatisticas();
                        }
                    }
                });
            }
        };
        thread.start();
    }
}
