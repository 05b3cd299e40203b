/*
 * Wraps each remote call in a blocking static helper that hands back a Response instead of
 * throwing once the request is under way. Every method follows the same path. It builds a Retrofit
 * client on the shared url and picks the AnimeRiseAPI or HomologAPI interface according to
 * isProducao. It then executes the call synchronously on the caller's thread and turns an empty
 * body or any exception from execute into a Response built with "NOK". The only shared state is
 * the static url, isProducao and gson fields, and no method depends on another having been called
 * first.
 */
package com.elbetra.animeup.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elbetra.animeup.model.Response;
import com.elbetra.animeup.utils.BooleanTypeAdapter;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds no instance state; every member is static, so callers use the methods directly and never
 * need an instance.
 */
public class UsuarioService {

    // true uses AnimeRiseAPI, false the homologation HomologAPI
    private static boolean isProducao = true;
    /**
     * Read once, when the class is initialised, from the system property animeup.url with a
     * built-in fallback, so setting the property after first use changes nothing. Retrofit's
     * baseUrl rejects a url that does not end in "/", and each builder runs before its try block,
     * so such an error reaches the caller as an exception rather than as a NOK Response.
     */
    private static String url = System.getProperty("animeup.url", "https://backend.example/public/api/");

    /**
     * Shared Gson that only seven methods use: save, efetuarLogin, updateExperiencia, findById,
     * findByNome, findAmigosByUser and verifyAnime. The others call GsonConverterFactory.create()
     * with a default Gson, so only these seven route Boolean and boolean fields through
     * BooleanTypeAdapter and read dates with the yyyy-MM-dd pattern. Moving a method from one
     * converter to the other changes how its Response fields are decoded.
     */
    public static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
            .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
            .setDateFormat("yyyy-MM-dd")
            .create();

    /**
     * Sends id, nome, email, imagem_foto and provider unchanged and in that order to saveUsuario.
     * The reply is decoded with the shared gson, so its boolean fields go through
     * BooleanTypeAdapter.
     */
    public static Response save(String id, String nome, String email, String imagem_foto, String provider){
        // A new Retrofit instance and interface proxy are built on every call and nothing is
        // cached, so each call pays the setup cost. A change to the base url or converter has to
        // be repeated in every method's builder.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        Call<Response> call;
        Response response;

        // isProducao is read at call time. Both interfaces must declare saveUsuario with the same
        // parameter list and a Call<Response> return type for both branches to assign to call.
        if(isProducao){
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.saveUsuario(id, nome, email, imagem_foto, provider);
        }else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.saveUsuario(id, nome, email, imagem_foto, provider);
        }
        // execute() blocks the current thread until the server answers or OkHttp's default
        // timeouts expire. Errors from converting the JSON body are also thrown from execute, so
        // they land in the catch below as well.
        try{
            // Retrofit gives a null body for a non-2xx HTTP status without throwing; that is
            // answered as a "NOK" Response too. The same holds in every method below.
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        }catch (Exception e){
            // The stack trace only goes to standard error; the caller learns of the failure solely
            // through the Response built next.
            e.printStackTrace();
            // Throwable.getMessage() can return null, for instance for an exception created
            // without a message, so the NOK Response may carry a null message.
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }

    /**
     * Passes only id to efetuarLogin and, like save, decodes the reply with the shared gson. A
     * network failure, a timeout or a bad body all come back as a NOK Response, never as an
     * exception from execute.
     */
    public static Response efetuarLogin(String id){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        Call<Response> call;
        Response response;

        if(isProducao){
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.efetuarLogin(id);
        }else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.efetuarLogin(id);
        }
        try{
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        }catch (Exception e){
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }

    /**
     * Sends base64_image as text. Base64 makes a payload about four thirds the size of the raw
     * bytes, so a 3 MB picture travels as roughly 4 MB. This is the only method that supplies its
     * own OkHttpClient.
     */
    public static Response updateCapa(String id, String base64_image){
        // The connect, read and write timeouts are each raised to five minutes, so a large upload
        // and the server's work on it are not cut off by OkHttp's shorter defaults. The client is
        // built per call and not shared with other methods.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5,TimeUnit.MINUTES)
                .writeTimeout(5,TimeUnit.MINUTES)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Call<Response> call;
        Response response;

        if(isProducao){
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.updateCapa(id, base64_image);
        }else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.updateCapa(id, base64_image);
        }
        try{
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        }catch (Exception e){
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }

    /**
     * privacidade is a primitive boolean, so it can never be null here. How it is written into the
     * request is decided by the annotations on updatePrivacidade in each interface.
     */
    public static Response updatePrivacidade(String id, boolean privacidade){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Call<Response> call;
        Response response;

        if(isProducao){
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.updatePrivacidade(id, privacidade);
        }else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.updatePrivacidade(id, privacidade);
        }
        try{
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        }catch (Exception e){
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }

    /**
     * Takes only id and decodes the reply with a default Gson. A JSON syntax or type error while
     * reading the body is thrown from execute and becomes a NOK Response carrying that error's
     * message.
     */
    public static Response updateAvaliouApp(String id){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Call<Response> call;
        Response response;

        if(isProducao){
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.updateAvaliouApp(id);
        }else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.updateAvaliouApp(id);
        }
        try{
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        }catch (Exception e){
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }

    /**
     * Argument order matters: usuario_enviou_id goes first and usuario_recebeu_id second, exactly
     * as received. Swapping them at a call site swaps them in the request, and nothing here can
     * detect it.
     */
    public static Response addAmigo(String usuario_enviou_id, String usuario_recebeu_id){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Call<Response> call;
        Response response;

        if(isProducao){
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.addAmigo(usuario_enviou_id, usuario_recebeu_id);
        }else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.addAmigo(usuario_enviou_id, usuario_recebeu_id);
        }
        try{
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        }catch (Exception e){
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }

    /**
     * Forwards a single id to aceitarAmigo without checking it here, so a null or empty id reaches
     * the request as given, and any rejection shows up only in the returned Response.
     */
    public static Response aceitarAmigo(String id){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Call<Response> call;
        Response response;

        if(isProducao){
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.aceitarAmigo(id);
        }else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.aceitarAmigo(id);
        }
        try{
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        }catch (Exception e){
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }

    /**
     * Same shape as aceitarAmigo but calls deletarAmigo. Callers can only learn the outcome from
     * the Response, since no exception escapes this method from execute.
     */
    public static Response deletarAmigo(String id){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Call<Response> call;
        Response response;

        if(isProducao){
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.deletarAmigo(id);
        }else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.deletarAmigo(id);
        }
        try{
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        }catch (Exception e){
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }

    /**
     * anime_id and episodio_id are boxed Longs turned into text with String.valueOf(Object). So
     * 42L becomes "42", and a null id becomes the text "null" instead of raising an error.
     */
    public static Response addEpAssistido(String usuario_id, Long anime_id, Long episodio_id){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Call<Response> call;
        Response response;

        if(isProducao){
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            // Both ids are converted in the same order on each branch, anime first and episode
            // second, matching the parameter order used in both interfaces.
            call = animeRiseAPI.addEpAssistido(usuario_id, String.valueOf(anime_id), String.valueOf(episodio_id));
        }else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.addEpAssistido(usuario_id, String.valueOf(anime_id), String.valueOf(episodio_id));
        }
        try{
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        }catch (Exception e){
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }

    /**
     * experiencia goes through String.valueOf(Object), which uses Double.toString, so 150.0 is
     * sent as "150.0". From ten million up it switches to exponent form, so 12345678.0 becomes
     * "1.2345678E7", and null becomes "null". The reply uses the shared gson.
     */
    public static Response updateExperiencia(String id, Double experiencia){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        Call<Response> call;
        Response response;

        if(isProducao){
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            // Both branches convert experiencia the same way, so the text the server receives does
            // not depend on isProducao.
            call = animeRiseAPI.updateExperiencia(id, String.valueOf(experiencia));
        }else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.updateExperiencia(id, String.valueOf(experiencia));
        }
        try{
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        }catch (Exception e){
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }

    /**
     * conquista_id is sent as decimal text: 7L becomes "7", and a null id becomes "null". The
     * reply is decoded with a default Gson.
     */
    public static Response addConquista(String usuario_id, Long conquista_id){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Call<Response> call;
        Response response;

        if(isProducao){
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.addConquista(usuario_id, String.valueOf(conquista_id));
        }else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.addConquista(usuario_id, String.valueOf(conquista_id));
        }
        try{
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        }catch (Exception e){
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }

    /**
     * Forwards id to getEstatisticas and returns whatever Response the default Gson builds from
     * the body. Every method here shares that single return type, so callers read the result
     * through Response's own fields.
     */
    public static Response getEstatisticas(String id){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Call<Response> call;
        Response response;

        if(isProducao){
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.getEstatisticas(id);
        }else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.getEstatisticas(id);
        }
        try{
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        }catch (Exception e){
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }

    /**
     * tipo is passed through untouched while anime_id is stringified. For example, anime_id 10L
     * with a given tipo sends "10" together with that same tipo value, and no check on tipo
     * happens in this method.
     */
    public static Response gerenciaAnime(String usuario_id, Long anime_id, String tipo){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Call<Response> call;
        Response response;

        if(isProducao){
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.gerenciaAnime(usuario_id, String.valueOf(anime_id), tipo);
        }else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.gerenciaAnime(usuario_id, String.valueOf(anime_id), tipo);
        }
        try{
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        }catch (Exception e){
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }

    /**
     * Sends usuario_id unchanged and anime_id as decimal text, for instance 5L as "5", to
     * gerenciaFavorito. The reply is decoded with a default Gson.
     */
    public static Response gerenciaFavorito(String usuario_id, Long anime_id){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Call<Response> call;
        Response response;

        if(isProducao){
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.gerenciaFavorito(usuario_id, String.valueOf(anime_id));
        }else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.gerenciaFavorito(usuario_id, String.valueOf(anime_id));
        }
        try{
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        }catch (Exception e){
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }

    /**
     * Same argument handling as gerenciaFavorito but calls gerenciaHistorico. A null anime_id
     * reaches the request as the text "null".
     */
    public static Response gerenciaHistorico(String usuario_id, Long anime_id){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Call<Response> call;
        Response response;

        if(isProducao){
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.gerenciaHistorico(usuario_id, String.valueOf(anime_id));
        }else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.gerenciaHistorico(usuario_id, String.valueOf(anime_id));
        }
        try{
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        }catch (Exception e){
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }

    /**
     * Takes three values: usuario_id unchanged, then anime_id and episodio_id each as decimal
     * text. For example, 3L and 12L are sent as "3" and "12", in that order.
     */
    public static Response gerenciaBookmark(String usuario_id, Long anime_id, Long episodio_id){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Call<Response> call;
        Response response;

        if(isProducao){
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.gerenciaBookmark(usuario_id, String.valueOf(anime_id), String.valueOf(episodio_id));
        }else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.gerenciaBookmark(usuario_id, String.valueOf(anime_id), String.valueOf(episodio_id));
        }
        try{
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        }catch (Exception e){
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }

    /**
     * Looks a record up by id and decodes it with the shared gson, so boolean and yyyy-MM-dd date
     * fields in the reply are parsed through its adapters.
     */
    public static Response findById(String id){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        Call<Response> call;
        Response response;

        if(isProducao){
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.findUsuarioById(id);
        }else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.findUsuarioById(id);
        }
        try{
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        }catch (Exception e){
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }

    /**
     * nome is forwarded unchanged. Any URL encoding of spaces or accented letters is done by
     * Retrofit according to how the interface declares the parameter. The reply uses the shared
     * gson.
     */
    public static Response findByNome(String nome){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        Call<Response> call;
        Response response;

        if(isProducao){
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.findUsuarioByNome(nome);
        }else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.findUsuarioByNome(nome);
        }
        try{
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        }catch (Exception e){
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }

    /**
     * Forwards id to findAmigosByUser and decodes the reply with the shared gson, one of only
     * seven methods that do so.
     */
    public static Response findAmigosByUser(String id){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        Call<Response> call;
        Response response;

        if(isProducao){
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.findAmigosByUser(id);
        }else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.findAmigosByUser(id);
        }
        try{
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        }catch (Exception e){
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }

    /**
     * Forwards id to findConquistasByUser and decodes the reply with a default Gson, so
     * BooleanTypeAdapter does not apply here.
     */
    public static Response findConquistasByUser(String id){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Call<Response> call;
        Response response;

        if(isProducao){
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.findConquistasByUser(id);
        }else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.findConquistasByUser(id);
        }
        try{
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        }catch (Exception e){
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }

    /**
     * Forwards id unchanged to findAssistindoById. The reply is read with a default Gson, and any
     * failure turns into a NOK Response.
     */
    public static Response findAssistindoById(String id){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Call<Response> call;
        Response response;

        if(isProducao){
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.findAssistindoById(id);
        }else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.findAssistindoById(id);
        }
        try{
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        }catch (Exception e){
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }

    /**
     * Same pattern as findAssistindoById, calling findCompletoById. An empty body, such as one
     * from a non-2xx status, comes back as the NOK Response for an empty reply.
     */
    public static Response findCompletoById(String id){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Call<Response> call;
        Response response;

        if(isProducao){
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.findCompletoById(id);
        }else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.findCompletoById(id);
        }
        try{
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        }catch (Exception e){
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }

    /**
     * Forwards id to findMais_TardeById with a default Gson converter. The result is never null,
     * because both failure paths build a NOK Response.
     */
    public static Response findMais_TardeById(String id){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Call<Response> call;
        Response response;

        if(isProducao){
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.findMais_TardeById(id);
        }else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.findMais_TardeById(id);
        }
        try{
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        }catch (Exception e){
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }

        return response;
    }

    /**
     * Forwards id to findFavoritosById and decodes the reply with a default Gson; this follows the
     * same try and catch handling as the other lookups.
     */
    public static Response findFavoritosById(String id){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Call<Response> call;
        Response response;

        if(isProducao){
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.findFavoritosById(id);
        }else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.findFavoritosById(id);
        }
        try{
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        }catch (Exception e){
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }
        return response;
    }

    /**
     * quantidade is an int sent as decimal text, so 20 becomes "20". Zero and negative values are
     * passed through as "0" or "-5" without any check here.
     */
    public static Response findHistoricoById(String id, int quantidade){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Call<Response> call;
        Response response;

        if(isProducao){
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.findHistoricoById(id, String.valueOf(quantidade));
        }else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.findHistoricoById(id, String.valueOf(quantidade));
        }
        try{
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        }catch (Exception e){
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }
        return response;
    }

    /**
     * Sends usuario_id unchanged and anime_id as text, where null becomes "null", to
     * findBookmarkByUserAndAnime. The reply is decoded with a default Gson.
     */
    public static Response findBookmarkByUserAndAnime(String usuario_id, Long anime_id){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Call<Response> call;
        Response response;

        if(isProducao){
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.findBookmarkByUserAndAnime(usuario_id, String.valueOf(anime_id));
        }else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.findBookmarkByUserAndAnime(usuario_id, String.valueOf(anime_id));
        }
        try{
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        }catch (Exception e){
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }
        return response;
    }

    /**
     * usuario1_id and usuario2_id are passed in the order received. Whether swapping them gives
     * the same answer depends on the server, since this method does not reorder them.
     */
    public static Response verifyAmizade(String usuario1_id, String usuario2_id){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Call<Response> call;
        Response response;

        if(isProducao){
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.verifyAmizade(usuario1_id, usuario2_id);
        }else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.verifyAmizade(usuario1_id, usuario2_id);
        }
        try{
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        }catch (Exception e){
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }
        return response;
    }

    /**
     * Sends usuario_id and anime_id as text, for instance 99L as "99", and decodes the reply with
     * the shared gson. That makes it the only verify method whose boolean fields go through
     * BooleanTypeAdapter.
     */
    public static Response verifyAnime(String usuario_id, Long anime_id){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        Call<Response> call;
        Response response;

        if(isProducao){
            AnimeRiseAPI animeRiseAPI = retrofit.create(AnimeRiseAPI.class);
            call = animeRiseAPI.verifyAnime(usuario_id, String.valueOf(anime_id));
        }else {
            HomologAPI homologAPI = retrofit.create(HomologAPI.class);
            call = homologAPI.verifyAnime(usuario_id, String.valueOf(anime_id));
        }
        try{
            response = call.execute().body();
            if (response == null)
                response = new Response("NOK", "Resposta vazia do servidor.");
        }catch (Exception e){
            e.printStackTrace();
            response = new Response("NOK", e.getMessage());
        }
        return response;
    }
}
