/*
 * Declares the backend's HTTP endpoints as a Retrofit service interface, grouped by the path
 * prefixes usuario/, anime/, episodio/ and post/. Each method returns a Call<Response> that has
 * not run yet, and the caller runs it with execute() or enqueue(). Retrofit resolves each relative
 * path against the base URL of the Retrofit instance that creates the proxy. Most methods are
 * form-encoded POSTs whose @Field parameters become key=value pairs in the request body. Two
 * methods take no parameters and post an empty body. Every reply is decoded into the single
 * Response model by the converter that Retrofit instance carries.
 */
package com.elbetra.animeup.service;

import com.elbetra.animeup.model.Response;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AnimeRiseAPI {

    @FormUrlEncoded
    @POST("usuario/save")
    Call<Response> saveUsuario(@Field("id") String id,
                               @Field("nome") String nome,
                               @Field("email") String email,
                               @Field("imagem_foto") String imagem_foto,
                               @Field("provider") String provider);

    @FormUrlEncoded
    @POST("usuario/findById")
    Call<Response> findUsuarioById(@Field("id") String id);

    @FormUrlEncoded
    @POST("usuario/findCompletoById")
    Call<Response> findCompletoById(@Field("id") String id);

    @FormUrlEncoded
    @POST("usuario/findByNome")
    Call<Response> findUsuarioByNome(@Field("nome") String nome);

    /**
     * Both ids travel as plain strings, so the server receives exactly the text the caller passes,
     * with no numeric check on the client.
     */
    @FormUrlEncoded
    @POST("usuario/addConquista")
    Call<Response> addConquista(@Field("usuario_id") String usuario_id,
                                @Field("conquista_id") String conquista_id);

    @FormUrlEncoded
    @POST("usuario/efetuarLogin")
    Call<Response> efetuarLogin(@Field("id") String id);

    /**
     * quantidade is typed as a String, so a caller holding a count must convert it first; for
     * example, 10 becomes "10".
     */
    @FormUrlEncoded
    @POST("usuario/findHistoricoById")
    Call<Response> findHistoricoById(@Field("id") String id,
                                     @Field("quantidade") String quantidade);

    @FormUrlEncoded
    @POST("usuario/findFavoritosById")
    Call<Response> findFavoritosById(@Field("id") String id);

    @FormUrlEncoded
    @POST("usuario/findMais_TardeById")
    Call<Response> findMais_TardeById(@Field("id") String id);

    @FormUrlEncoded
    @POST("usuario/findAssistindoById")
    Call<Response> findAssistindoById(@Field("id") String id);

    @FormUrlEncoded
    @POST("usuario/findConquistasByUser")
    Call<Response> findConquistasByUser(@Field("id") String id);

    @FormUrlEncoded
    @POST("usuario/gerenciaHistorico")
    Call<Response> gerenciaHistorico(@Field("usuario_id") String usuario_id,
                                     @Field("anime_id") String anime_id);

    @FormUrlEncoded
    @POST("usuario/gerenciaFavorito")
    Call<Response> gerenciaFavorito(@Field("usuario_id") String usuario_id,
                                    @Field("anime_id") String anime_id);

    /**
     * This method takes a third field, tipo, that gerenciaHistorico and gerenciaFavorito lack, so
     * the same usuario_id and anime_id pair can be sent with different tipo values.
     */
    @FormUrlEncoded
    @POST("usuario/gerenciaAnime")
    Call<Response> gerenciaAnime(@Field("usuario_id") String usuario_id,
                                 @Field("anime_id") String anime_id,
                                 @Field("tipo") String tipo);

    @FormUrlEncoded
    @POST("usuario/gerenciaBookmark")
    Call<Response> gerenciaBookmark(@Field("usuario_id") String usuario_id,
                                    @Field("anime_id") String anime_id,
                                    @Field("episodio_id") String episodio_id);

    @FormUrlEncoded
    @POST("usuario/verifyAnime")
    Call<Response> verifyAnime(@Field("usuario_id") String usuario_id,
                               @Field("anime_id") String anime_id);

    @FormUrlEncoded
    @POST("usuario/findBookmarkByUserAndAnime")
    Call<Response> findBookmarkByUserAndAnime(@Field("usuario_id") String usuario_id,
                                               @Field("anime_id") String anime_id);

    @FormUrlEncoded
    @POST("usuario/getEstatisticas")
    Call<Response> getEstatisticas(@Field("id") String id);

    /**
     * base64_image is URL-encoded into the form body like any other field, so the request body
     * grows with the size of the encoded image.
     */
    @FormUrlEncoded
    @POST("usuario/updateCapa")
    Call<Response> updateCapa(@Field("id") String id,
                                 @Field("base64_image") String base64_image);

    @FormUrlEncoded
    @POST("usuario/updateExperiencia")
    Call<Response> updateExperiencia(@Field("id") String id,
                                 @Field("experiencia") String experiencia);

    /**
     * Retrofit turns the boolean into text with its default string conversion, so the body carries
     * privacidade=true or privacidade=false.
     */
    @FormUrlEncoded
    @POST("usuario/updatePrivacidade")
    Call<Response> updatePrivacidade(@Field("id") String id,
                               @Field("privacidade") boolean privacidade);

    @FormUrlEncoded
    @POST("usuario/updateAvaliouApp")
    Call<Response> updateAvaliouApp(@Field("id") String id);

    /**
     * The two ids go under distinct keys, so swapping the arguments swaps which user is sent as
     * usuario_enviou_id and which as usuario_recebeu_id.
     */
    @FormUrlEncoded
    @POST("usuario/addAmigo")
    Call<Response> addAmigo(@Field("usuario_enviou_id") String usuario_enviou_id,
                            @Field("usuario_recebeu_id") String usuario_recebeu_id);

    @FormUrlEncoded
    @POST("usuario/findAmigosByUser")
    Call<Response> findAmigosByUser(@Field("id") String id);

    @FormUrlEncoded
    @POST("usuario/verifyAmizade")
    Call<Response> verifyAmizade(@Field("usuario1") String usuario1,
                                 @Field("usuario2") String usuario2);

    @FormUrlEncoded
    @POST("usuario/addEpAssistido")
    Call<Response> addEpAssistido(@Field("usuario_id") String usuario_id,
                                  @Field("anime_id") String anime_id,
                                  @Field("episodio_id") String episodio_id);

    @FormUrlEncoded
    @POST("usuario/aceitarAmigo")
    Call<Response> aceitarAmigo(@Field("id") String id);

    @FormUrlEncoded
    @POST("usuario/deletarAmigo")
    Call<Response> deletarAmigo(@Field("id") String id);

    // Anime
    @FormUrlEncoded
    @POST("anime/findById")
    Call<Response> findAnimeById(@Field("id") String id);

    /**
     * The Java parameter is named id, but its value is sent under the form key nome.
     */
    @FormUrlEncoded
    @POST("anime/findByNome")
    Call<Response> findAnimeByNome(@Field("nome") String id);

    /**
     * skip is a String here; AnimeService converts its int with String.valueOf before calling, so
     * 20 arrives as skip=20.
     */
    @FormUrlEncoded
    @POST("anime/findByCategoria")
    Call<Response> findAnimeByCategoria(@Field("categoria") String categoria,
                                        @Field("skip") String skip);

    @FormUrlEncoded
    @POST("anime/findByAno")
    Call<Response> findAnimeByAno(@Field("ano") String ano,
                                     @Field("skip") String skip);

    @FormUrlEncoded
    @POST("anime/findByAZ")
    Call<Response> findAnimeByAZ(@Field("letra") String letra,
                                  @Field("skip") String skip);

    @FormUrlEncoded
    @POST("anime/findByRank")
    Call<Response> findAnimeByRank(@Field("skip") String skip);

    @FormUrlEncoded
    @POST("anime/updateRank")
    Call<Response> updateAnimeRank(@Field("id") String id);

    // Episodio
    @FormUrlEncoded
    @POST("episodio/findByAnime")
    Call<Response> findEpisodioByAnime(@Field("id") String id,
                                        @Field("ordem") String ordem);

    @POST("episodio/findByLancamento")
    Call<Response> findEpisodioByLancamento();

    // Post
    @FormUrlEncoded
    @POST("post/controleCurtida")
    Call<Response> controleCurtida(@Field("usuario_id") String usuario_id,
                                 @Field("post_id") String post_id);

    @FormUrlEncoded
    @POST("post/save")
    Call<Response> savePost(@Field("usuario_id") String usuario_id,
                            @Field("texto") String texto);

    @FormUrlEncoded
    @POST("post/delete")
    Call<Response> deletarPost(@Field("id") String id);

    @FormUrlEncoded
    @POST("post/deletarComentario")
    Call<Response> deletarComentario(@Field("id") String id);

    @FormUrlEncoded
    @POST("post/editarComentario")
    Call<Response> editarComentario(@Field("id") String id,
                                    @Field("texto") String texto);

    @FormUrlEncoded
    @POST("post/findByUser")
    Call<Response> findPostsByUser(@Field("id") String id,
                                    @Field("skip") String skip);

    /**
     * Like findEpisodioByLancamento, this is a POST with an empty body, and unlike findPostsByUser
     * it sends no skip field.
     */
    @POST("post/findAll")
    Call<Response> findPostAll();

    @FormUrlEncoded
    @POST("post/findComentariosByPost")
    Call<Response> findComentariosByPost(@Field("id") String id);

    /**
     * Retrofit form-encodes texto as UTF-8, so accented characters arrive percent-encoded and
     * intact.
     */
    @FormUrlEncoded
    @POST("post/saveComentario")
    Call<Response> saveComentario(@Field("usuario_id") String usuario_id,
                                  @Field("post_id") String post_id,
                                  @Field("texto") String texto);
}
