/*
 * Declares the Retrofit endpoints of the homologation server, one method per remote action on
 * posts, comments, likes, anime lookups, episodes, users, friends and user lists. Each method
 * returns an unexecuted Call whose body is turned into Response by the converter the Retrofit
 * instance was built with. PostService builds that instance with Gson and uses this interface only
 * when its production flag is false. Paths have no leading slash, so Retrofit appends them to the
 * base URL's path instead of replacing it. Every argument is sent as a form field in the POST
 * body, never as a URL query parameter.
 */
package com.elbetra.animeup.service;

import com.elbetra.animeup.model.Response;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface HomologAPI {

    @FormUrlEncoded
    @POST("postHomolog/save")
    Call<Response> savePost(@Field("usuario_id") String usuario_id, @Field("texto") String texto);

    /**
     * The user goes out under the key "id", not "usuario_id" as in savePost. skip is sent as text,
     * so the caller must format any number itself, e.g. "20".
     */
    @FormUrlEncoded
    @POST("postHomolog/findByUser")
    Call<Response> findPostsByUser(@Field("id") String usuario_id, @Field("skip") String skip);

    @POST("postHomolog/findAll")
    Call<Response> findPostAll();

    @FormUrlEncoded
    @POST("postHomolog/delete")
    Call<Response> deletarPost(@Field("id") String post_id);

    @FormUrlEncoded
    @POST("postHomolog/saveComentario")
    Call<Response> saveComentario(@Field("usuario_id") String usuario_id, @Field("post_id") String post_id, @Field("texto") String texto);

    @FormUrlEncoded
    @POST("postHomolog/editarComentario")
    Call<Response> editarComentario(@Field("id") String id, @Field("texto") String texto);

    /**
     * Whatever the Java parameter is called, the server receives this value under "id", the same
     * key editarComentario uses.
     */
    @FormUrlEncoded
    @POST("postHomolog/deletarComentario")
    Call<Response> deletarComentario(@Field("id") String post_id);

    @FormUrlEncoded
    @POST("postHomolog/controleCurtida")
    Call<Response> controleCurtida(@Field("usuario_id") String usuario_id, @Field("post_id") String post_id);

    @FormUrlEncoded
    @POST("postHomolog/findComentariosByPost")
    Call<Response> findComentariosByPost(@Field("id") String post_id);

    @FormUrlEncoded
    @POST("animeHomolog/findById")
    Call<Response> findAnimeById(@Field("id") String anime_id);

    @FormUrlEncoded
    @POST("animeHomolog/findByNome")
    Call<Response> findAnimeByNome(@Field("nome") String nome);

    /**
     * skip is passed through as a string here and in the category, year and rank listings.
     */
    @FormUrlEncoded
    @POST("animeHomolog/findByAZ")
    Call<Response> findAnimeByAZ(@Field("letra") String letra, @Field("skip") String skip);

    @FormUrlEncoded
    @POST("animeHomolog/findByCategoria")
    Call<Response> findAnimeByCategoria(@Field("categoria") String cat, @Field("skip") String skip);

    @FormUrlEncoded
    @POST("animeHomolog/findByAno")
    Call<Response> findAnimeByAno(@Field("ano") String ano, @Field("skip") String skip);

    @FormUrlEncoded
    @POST("animeHomolog/findByRank")
    Call<Response> findAnimeByRank(@Field("skip") String skip);

    @FormUrlEncoded
    @POST("animeHomolog/updateRank")
    Call<Response> updateAnimeRank(@Field("id") String id);

    @FormUrlEncoded
    @POST("episodioHomolog/findByAnime")
    Call<Response> findEpisodioByAnime(@Field("id") String anime_id, @Field("ordem") String ordem);

    /**
     * Like findPostAll, this takes no fields and therefore carries no form annotation.
     */
    @POST("episodioHomolog/findByLancamento")
    Call<Response> findEpisodioByLancamento();

    @FormUrlEncoded
    @POST("usuarioHomolog/efetuarLogin")
    Call<Response> efetuarLogin(@Field("id") String id);

    /**
     * Retrofit leaves out a form field whose argument is null rather than sending an empty value,
     * so a null photo or provider never reaches the server.
     */
    @FormUrlEncoded
    @POST("usuarioHomolog/save")
    Call<Response> saveUsuario(@Field("id") String id, @Field("nome") String nome, @Field("email") String email, @Field("imagem_foto") String imagem_foto, @Field("provider") String provider);

    @FormUrlEncoded
    @POST("usuarioHomolog/findById")
    Call<Response> findUsuarioById(@Field("id") String id);

    @FormUrlEncoded
    @POST("usuarioHomolog/findAmigosByUser")
    Call<Response> findAmigosByUser(@Field("id") String usuario_id);

    /**
     * tipo is forwarded verbatim, and the interface puts no limit on its values.
     */
    @FormUrlEncoded
    @POST("usuarioHomolog/gerenciaAnime")
    Call<Response> gerenciaAnime(@Field("usuario_id") String usuario_id, @Field("anime_id") String anime_id, @Field("tipo") String tipo);

    @FormUrlEncoded
    @POST("usuarioHomolog/findAssistindoById")
    Call<Response> findAssistindoById(@Field("id") String usuario_id);

    @FormUrlEncoded
    @POST("usuarioHomolog/verifyAnime")
    Call<Response> verifyAnime(@Field("usuario_id") String usuario_id, @Field("anime_id") String anime_id);

    /**
     * Form encoding percent-escapes the '+', '/' and '=' characters that a Base64 string can
     * contain, so the request body is larger than the image text.
     */
    @FormUrlEncoded
    @POST("usuarioHomolog/updateCapa")
    Call<Response> updateCapa(@Field("id") String id, @Field("base64_image") String base64_image);

    @FormUrlEncoded
    @POST("usuarioHomolog/findFavoritosById")
    Call<Response> findFavoritosById(@Field("id") String usuario_id);

    @FormUrlEncoded
    @POST("usuarioHomolog/gerenciaFavorito")
    Call<Response> gerenciaFavorito(@Field("usuario_id") String usuario_id, @Field("anime_id") String anime_id);

    /**
     * quantidade is sent as text, like skip.
     */
    @FormUrlEncoded
    @POST("usuarioHomolog/findHistoricoById")
    Call<Response> findHistoricoById(@Field("id") String usuario_id, @Field("quantidade") String quantidade);

    @FormUrlEncoded
    @POST("usuarioHomolog/gerenciaHistorico")
    Call<Response> gerenciaHistorico(@Field("usuario_id") String usuario_id, @Field("anime_id") String anime_id);

    @FormUrlEncoded
    @POST("usuarioHomolog/findCompletoById")
    Call<Response> findCompletoById(@Field("id") String id);

    @FormUrlEncoded
    @POST("usuarioHomolog/updateAvaliouApp")
    Call<Response> updateAvaliouApp(@Field("id") String id);

    @FormUrlEncoded
    @POST("usuarioHomolog/updateExperiencia")
    Call<Response> updateExperiencia(@Field("id") String id, @Field("experiencia") String experiencia);

    @FormUrlEncoded
    @POST("usuarioHomolog/findConquistasByUser")
    Call<Response> findConquistasByUser(@Field("id") String usuario_id);

    @FormUrlEncoded
    @POST("usuarioHomolog/findBookmarkByUserAndAnime")
    Call<Response> findBookmarkByUserAndAnime(@Field("usuario_id") String usuario_id, @Field("anime_id") String anime_id);

    @FormUrlEncoded
    @POST("usuarioHomolog/gerenciaBookmark")
    Call<Response> gerenciaBookmark(@Field("usuario_id") String usuario_id, @Field("anime_id") String anime_id, @Field("episodio_id") String episodio_id);

    @FormUrlEncoded
    @POST("usuarioHomolog/addConquista")
    Call<Response> addConquista(@Field("usuario_id") String usuario_id, @Field("conquista_id") String conquista_id);

    @FormUrlEncoded
    @POST("usuarioHomolog/addEpAssistido")
    Call<Response> addEpAssistido(@Field("usuario_id") String usuario_id, @Field("anime_id") String anime_id, @Field("episodio_id") String episodio_id);

    /**
     * This is the only non-String field. Retrofit writes it with toString, so the server receives
     * "true" or "false".
     */
    @FormUrlEncoded
    @POST("usuarioHomolog/updatePrivacidade")
    Call<Response> updatePrivacidade(@Field("id") String id, @Field("privacidade") boolean privacidade);
    @FormUrlEncoded
    @POST("usuarioHomolog/verifyAmizade")
    Call<Response> verifyAmizade(@Field("usuario1") String usuario1, @Field("usuario2") String usuario2);

    /**
     * The first argument fills usuario_enviou_id and the second fills usuario_recebeu_id, so
     * swapping them reverses who sent the request.
     */
    @FormUrlEncoded
    @POST("usuarioHomolog/addAmigo")
    Call<Response> addAmigo(@Field("usuario_enviou_id") String enviou_id, @Field("usuario_recebeu_id") String recebeu_Id);

    @FormUrlEncoded
    @POST("usuarioHomolog/deletarAmigo")
    Call<Response> deletarAmigo(@Field("id") String id);

    @FormUrlEncoded
    @POST("usuarioHomolog/aceitarAmigo")
    Call<Response> aceitarAmigo(@Field("id") String id);

    @FormUrlEncoded
    @POST("usuarioHomolog/findByNome")
    Call<Response> findUsuarioByNome(@Field("nome") String nome);

    @FormUrlEncoded
    @POST("usuarioHomolog/findMais_TardeById")
    Call<Response> findMais_TardeById(@Field("id") String id);

    @FormUrlEncoded
    @POST("usuarioHomolog/getEstatisticas")
    Call<Response> getEstatisticas(@Field("id") String id);

}
