/*
 * Wraps seven anime endpoints as blocking static calls that return a Response for network and
 * parsing failures instead of throwing. Each method builds a fresh Retrofit on the shared base URL
 * with Gson's default converter. It then picks AnimeRiseAPI or HomologAPI according to isProducao
 * and runs the call synchronously on the caller's thread. An empty body or any exception during
 * the call is mapped to a Response built from "NOK" and a message. The only shared state is the
 * two static fields, so the methods can be called in any order.
 */
package com.elbetra.animeup.service;

import com.elbetra.animeup.model.Response;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AnimeService {

    /**
     * Selects which interface every method here proxies; it is read on each call rather than
     * captured once.
     */
    private static boolean isProducao = true;
    /**
     * Read once, when the class loads, from the system property animeup.url with a fixed fallback.
     * Retrofit.Builder.baseUrl rejects a value that does not end in "/", and because the builder
     * runs before the try block, that exception escapes the method instead of becoming a "NOK"
     * Response.
     */
    private static String url = System.getProperty("animeup.url", "http://backend.example/animerise/public/api/");

    public static Response findById(String id) {
        Response response;

        // A new Retrofit instance and converter are built on every call, so no client state
        // carries over from one request to the next.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Call<Response> call;

        // When true, the request goes to AnimeRiseAPI.findAnimeById; when false, to HomologAPI's
        // method of the same name. Both receive id unchanged.
        if (isProducao) {
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.findAnimeById(id);
        } else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.findAnimeById(id);
        }

        try {
            // execute() blocks until the HTTP exchange finishes, and body() is null when the
            // status is not 2xx, which is why the null check follows.
            response = call.execute().body();
            // A null body, whether from an error status or an empty payload, becomes "NOK" with a
            // fixed message, so this method never returns null.
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        } catch (Exception e) {
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }

    public static Response findByNome(String nome) {
        Response response;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Call<Response> call;

        if (isProducao) {
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.findAnimeByNome(nome);
        } else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.findAnimeByNome(nome);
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

    public static Response findByCategoria(String categoria, int skip) {
        Response response;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Call<Response> call;

        if (isProducao) {
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            // The int skip is converted with String.valueOf, so skip 40 is sent as the form field
            // skip=40.
            call = animeRiseAPI.findAnimeByCategoria(categoria, String.valueOf(skip));
        } else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.findAnimeByCategoria(categoria, String.valueOf(skip));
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

    public static Response findByAno(String ano, int skip) {
        Response response;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Call<Response> call;

        if (isProducao) {
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.findAnimeByAno(ano, String.valueOf(skip));
        } else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.findAnimeByAno(ano, String.valueOf(skip));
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

    public static Response findByAZ(String letra, int skip) {
        Response response;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Call<Response> call;

        if (isProducao) {
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.findAnimeByAZ(letra, String.valueOf(skip));
        } else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.findAnimeByAZ(letra, String.valueOf(skip));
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

    public static Response findByRank(int skip) {
        Response response;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Call<Response> call;

        if (isProducao) {
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            // Only skip is sent here; no filter field accompanies it, unlike the category, year
            // and letter queries.
            call = animeRiseAPI.findAnimeByRank(String.valueOf(skip));
        } else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.findAnimeByRank(String.valueOf(skip));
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

    public static Response updateRank(String id) {
        Response response;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Call<Response> call;

        if (isProducao) {
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            // Only the id is sent, and the method changes nothing locally; it returns whatever
            // Response the server sends.
            call = animeRiseAPI.updateAnimeRank(id);
        } else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.updateAnimeRank(id);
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
