/*
 * Wraps the post and comment endpoints in blocking static calls that never return null. Each
 * method builds a Retrofit instance on the shared base URL and Gson. It then picks the production
 * interface or HomologAPI from the static isProducao flag and runs the call on the current thread.
 * An empty body or any exception becomes a Response with status "NOK". The methods differ only in
 * endpoint and arguments, so a change to the error handling must be repeated in each one.
 */
package com.elbetra.animeup.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elbetra.animeup.model.Response;
import com.elbetra.animeup.utils.BooleanTypeAdapter;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PostService {
    // true: production API, false: homologation API
    private static boolean isProducao = true;

    /**
     * The base URL is read once at class initialisation from the system property animeup.url, with
     * the literal as fallback. Retrofit requires it to end with "/". Because the builder runs
     * outside each try block, a value without the slash throws IllegalArgumentException straight
     * to the caller instead of producing a NOK Response.
     */
    private static String url = System.getProperty("animeup.url", "https://api.example/animerise/public/api/");

    /**
     * Gson looks up adapters for boxed and primitive types separately, so BooleanTypeAdapter is
     * registered for both. Without that, Boolean or boolean fields would skip it. Date fields are
     * parsed with the "yyyy-MM-dd HH:mm:ss" pattern.
     */
    static Gson gson = new GsonBuilder()
            .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
            .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();

    /**
     * In homologation mode the first argument reaches the server under the key usuario_id.
     */
    public static Response save(String id, String texto) {
        Retrofit retrofit;
        Call<Response> call;

        // A new Retrofit and converter are built on every call but always from the same static url
        // and gson, so nothing here changes between calls.
        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        // The flag is read on each call. Both interfaces must declare methods with matching
        // signatures for both branches to compile.
        if (isProducao) {
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.savePost(id, texto);
        } else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.savePost(id, texto);
        }

        Response response;
        try {
            // execute blocks the current thread until the server answers or the connection fails.
            // body() is null for a non-2xx status or an absent body, and both cases get the same
            // message, so the HTTP status code is not passed on.
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        } catch (Exception e) {
            e.printStackTrace();
            // The catch covers network failures and Gson conversion errors. getMessage may return
            // null, so a NOK Response can carry a null message.
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }

    /**
     * The post id is sent under the key "id".
     */
    public static Response delete(String id) {
        Retrofit retrofit;
        Call<Response> call;

        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        if (isProducao) {
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.deletarPost(id);
        } else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.deletarPost(id);
        }

        Response response;
        try {
            // As in save, a non-2xx reply and a missing body both yield the "Resposta vazia do
            // servidor." Response.
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        } catch (Exception e) {
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }

    /**
     * Example: findPostsByUser("7", "20") in homologation mode posts id=7&skip=20 to
     * postHomolog/findByUser. In production the path is whatever AnimeRiseAPI declares.
     */
    public static Response findPostsByUser(String id, String skip) {
        Retrofit retrofit;
        Call<Response> call;

        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        if (isProducao) {
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.findPostsByUser(id, skip);
        } else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.findPostsByUser(id, skip);
        }

        Response response;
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

    /**
     * No parameters are sent, so this request goes out as a POST with an empty body.
     */
    public static Response findAll() {
        Retrofit retrofit;
        Call<Response> call;

        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        if (isProducao) {
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.findPostAll();
        } else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.findPostAll();
        }

        Response response;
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

    /**
     * Both ids are forwarded unchanged, in the order user first, post second.
     */
    public static Response controleCurtida(String usuario_id, String post_id) {
        Retrofit retrofit;
        Call<Response> call;

        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        if (isProducao) {
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.controleCurtida(usuario_id, post_id);
        } else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.controleCurtida(usuario_id, post_id);
        }

        Response response;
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

    /**
     * All three strings are forwarded unchanged. A null argument is dropped from the form rather
     * than sent empty.
     */
    public static Response saveComentario(String usuario_id, String post_id, String texto) {
        Retrofit retrofit;
        Call<Response> call;

        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        if (isProducao) {
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.saveComentario(usuario_id, post_id, texto);
        } else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.saveComentario(usuario_id, post_id, texto);
        }

        Response response;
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

    /**
     * id identifies the comment being edited, and texto replaces its text on the server.
     */
    public static Response editarComentario(String id, String texto) {
        Retrofit retrofit;
        Call<Response> call;

        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        if (isProducao) {
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.editarComentario(id, texto);
        } else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.editarComentario(id, texto);
        }

        Response response;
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

    /**
     * The argument reaches the server under the key "id".
     */
    public static Response deletarComentario(String id) {
        Retrofit retrofit;
        Call<Response> call;

        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        if (isProducao) {
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.deletarComentario(id);
        } else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.deletarComentario(id);
        }

        Response response;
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

    /**
     * The post id is sent under the key "id", and the returned Response carries whatever comment
     * data the server includes.
     */
    public static Response findComentariosByPost(String id) {
        Retrofit retrofit;
        Call<Response> call;

        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        if (isProducao) {
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.findComentariosByPost(id);
        } else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.findComentariosByPost(id);
        }

        Response response;
        try {
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        } catch (Exception e) {
            e.printStackTrace();
            // Like every other method here, this returns a NOK Response instead of rethrowing, so
            // callers must check the status rather than catch exceptions.
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }

}
