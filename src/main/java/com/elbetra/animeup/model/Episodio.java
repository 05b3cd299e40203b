/*
 * Gson fills an episode from the server's JSON through the no-argument constructor, one field per
 * SerializedName key, and the getters only read those values.
 */
package com.elbetra.animeup.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An episode of an anime; link_sd is the address its players open.
 */
public class Episodio {

    @Expose
    @SerializedName("id")
    private Long id;

    /**
     * Ties the episode to the id of its anime.
     */
    @Expose
    @SerializedName("anime_id")
    private Long anime_id;

    @Expose
    @SerializedName("nome")
    private String nome;

    @Expose
    @SerializedName("link_sd")
    private String link_sd;

    @Expose
    @SerializedName("imagem")
    private String imagem;

    public Episodio() {
    }

    public Long getId() {
        return id;
    }

    public Long getAnime_id() {
        return anime_id;
    }

    public String getNome() {
        return nome;
    }

    public String getLink_sd() {
        return link_sd;
    }

    public String getImagem() {
        return imagem;
    }
}
