package com.elbetra.animeup.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A comment on a post, with its author's name and photo mapped as Post maps them. Serializable,
 * since it travels inside Post as lastComentario.
 */
public class Comentario implements Serializable {

    @Expose
    @SerializedName("id")
    private Long id;

    @Expose
    @SerializedName("usuario_id")
    private Long usuario_id;

    @Expose
    @SerializedName("nome")
    private String usuario_nome;

    @Expose
    @SerializedName("imagem_foto")
    private String usuario_foto;

    @Expose
    @SerializedName("texto")
    private String texto;

    @Expose
    @SerializedName("data")
    private Date data;

    public Comentario() {
    }

    public Long getId() {
        return id;
    }

    public Long getUsuario_id() {
        return usuario_id;
    }

    public String getUsuario_nome() {
        return usuario_nome;
    }

    public String getUsuario_foto() {
        return usuario_foto;
    }

    public String getTexto() {
        return texto;
    }

    public Date getData() {
        return data;
    }
}
