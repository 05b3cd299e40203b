/*
 * Wraps the two episode endpoints as blocking static calls, following the same pattern as
 * AnimeService. Each call builds a fresh Retrofit, lets isProducao choose AnimeRiseAPI or
 * HomologAPI, and turns an empty body or an exception into a "NOK" Response. Unlike AnimeService,
 * it uses a Gson configured with the pattern yyyy-MM-dd'T'HH:mm:ss, so Date fields in the decoded
 * Response are read from timestamps that have a literal T between date and time.
 */
package com.elbetra.animeup.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elbetra.animeup.model.Response;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EpisodioService {

    private static boolean isProducao = true;
    private static String url = System.getProperty("animeup.url", "http://backend.example/animerise/public/api/");


    public static Response findByAnime(Long id, String ordem) {
        Response response;

        // This Gson is built per call and applies only to this Retrofit instance; AnimeService
        // decodes with Gson's defaults instead.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        Call<Response> call;

        if (isProducao) {
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            // String.valueOf on a Long gives "42" for 42 but the text "null" for a null id, so a
            // null id is sent as that literal string rather than omitted.
            call = animeRiseAPI.findEpisodioByAnime(String.valueOf(id), ordem);
        } else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.findEpisodioByAnime(String.valueOf(id), ordem);
        }

        try {
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        } catch (Exception e) {
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }


    public static Response findByLancamento() {
        Response response;

        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        Call<Response> call;

        if (isProducao) {
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            // No arguments are sent; Retrofit issues this POST with an empty body.
            call = animeRiseAPI.findEpisodioByLancamento();
        } else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.findEpisodioByLancamento();
        }

        try {
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        } catch (Exception e) {
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }

}
