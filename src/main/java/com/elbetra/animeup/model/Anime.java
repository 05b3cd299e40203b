/*
 * Gson fills an instance by reflection through the no-argument constructor, matching each JSON key
 * named in SerializedName. Only getters are offered, so the values stay as parsed.
 */
package com.elbetra.animeup.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An anime of the catalogue. Serializable, since it travels as the "anime" extra and argument.
 */
public class Anime implements Serializable {

    @Expose
    @SerializedName("id")
    private Long id;

    @Expose
    @SerializedName("nome")
    private String nome;

    @Expose
    @SerializedName("imagem_bloco")
    private String imagem_bloco;

    /**
     * The JSON may lack this key, which leaves the field null.
     */
    @Expose
    @SerializedName("ano")
    private String ano;

    /**
     * Boxed, so a missing rank stays null rather than becoming zero.
     */
    @Expose
    @SerializedName("rank")
    private Long rank;

    @Expose
    @SerializedName("categorias")
    private String categorias;

    @Expose
    @SerializedName("descricao")
    private String descricao;

    public Anime() {
    }

    public Long getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getImagem_bloco() {
        return imagem_bloco;
    }

    public String getAno() {
        return ano;
    }

    public Long getRank() {
        return rank;
    }

    public String getCategorias() {
        return categorias;
    }

    public String getDescricao() {
        return descricao;
    }
}
