/*
 * Holds four ids as one record: the record's own id plus a user id, an anime id and an episode id.
 * Each is a boxed Long that Gson maps under the JSON key of the same name.
 */
package com.elbetra.animeup.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Does not implement Serializable, unlike Post, Usuario and Amigo.
 */
public class Bookmark {

    @Expose
    @SerializedName("id")
    private Long id;

    @Expose
    @SerializedName("usuario_id")
    private Long usuario_id;

    @Expose
    @SerializedName("anime_id")
    private Long anime_id;

    @Expose
    @SerializedName("episodio_id")
    private Long episodio_id;

    /**
     * Leaves all four ids null until Gson or the setters fill them.
     */
    public Bookmark() {
    }

    public Bookmark(Long id, Long usuario_id, Long anime_id, Long episodio_id) {
        this.id = id;
        this.usuario_id = usuario_id;
        this.anime_id = anime_id;
        this.episodio_id = episodio_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUsuario_id() {
        return usuario_id;
    }

    public void setUsuario_id(Long usuario_id) {
        this.usuario_id = usuario_id;
    }

    public Long getAnime_id() {
        return anime_id;
    }

    public void setAnime_id(Long anime_id) {
        this.anime_id = anime_id;
    }

    public Long getEpisodio_id() {
        return episodio_id;
    }

    public void setEpisodio_id(Long episodio_id) {
        this.episodio_id = episodio_id;
    }
}
