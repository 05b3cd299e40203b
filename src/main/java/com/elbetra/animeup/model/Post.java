/*
 * Holds one post: its id, the author's id, name and photo, its date, text and image, each bound to
 * a JSON key for Gson. It also holds four extra values that have no Gson annotations: the like
 * count, the comment count, whether the post is liked, and the last comment. When Gson honours
 * only @Expose, those four are never taken from JSON and are set through the full constructor or
 * the setters.
 */
package com.elbetra.animeup.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Post implements Serializable {

    @Expose
    @SerializedName("id")
    private Long id;

    @Expose
    @SerializedName("usuario_id")
    private Long usuario_id;

    /**
     * Reads the JSON keys "nome" and "imagem_foto", the same keys Usuario uses for a user's name
     * and photo, into author fields with different Java names.
     */
    @Expose
    @SerializedName("nome")
    private String usuario_nome;

    @Expose
    @SerializedName("imagem_foto")
    private String usuario_foto;

    @Expose
    @SerializedName("data")
    private Date data;

    @Expose
    @SerializedName("texto")
    private String texto;

    @Expose
    @SerializedName("imagem")
    private String imagem;

    /**
     * Long.parseLong("0") gives 0, which is autoboxed, so a Post built with the no-argument
     * constructor reports zero likes instead of null.
     */
    private Long quantidadeCurtidas = Long.parseLong("0");

    /**
     * Starts at zero in the same way, so reading the comment count on a freshly built Post does
     * not hit a null.
     */
    private Long quantidadeComentarios = Long.parseLong("0");

    /**
     * Stays false until the full constructor or setCurtido sets it.
     */
    private boolean curtido;

    /**
     * Stays null until it is supplied, so callers must check it before using it.
     */
    private Comentario lastComentario;

    public Post() {
    }

    /**
     * The parameters nome and imagem_foto go into usuario_nome and usuario_foto. Passing null for
     * either count replaces the zero default with null.
     */
    public Post(Long id, Long usuario_id, String nome, String imagem_foto, Date data, String texto, String imagem, Long quantidadeCurtidas, Long quantidadeComentarios, boolean curtido, Comentario comentario) {
        this.id = id;
        this.usuario_id = usuario_id;
        this.usuario_nome = nome;
        this.usuario_foto = imagem_foto;
        this.data = data;
        this.texto = texto;
        this.imagem = imagem;
        this.quantidadeCurtidas = quantidadeCurtidas;
        this.quantidadeComentarios = quantidadeComentarios;
        this.curtido = curtido;
        this.lastComentario = comentario;
    }

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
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

    public String getUsuario_nome() {
        return usuario_nome;
    }

    public void setUsuario_nome(String usuario_nome) {
        this.usuario_nome = usuario_nome;
    }

    public String getUsuario_foto() {
        return usuario_foto;
    }

    public void setUsuario_foto(String usuario_foto) {
        this.usuario_foto = usuario_foto;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public Long getQuantidadeCurtidas() {
        return quantidadeCurtidas;
    }

    public void setQuantidadeCurtidas(Long quantidadeCurtidas) {
        this.quantidadeCurtidas = quantidadeCurtidas;
    }

    public Long getQuantidadeComentarios() {
        return quantidadeComentarios;
    }

    public void setQuantidadeComentarios(Long quantidadeComentarios) {
        this.quantidadeComentarios = quantidadeComentarios;
    }

    public boolean isCurtido() {
        return curtido;
    }

    public void setCurtido(boolean curtido) {
        this.curtido = curtido;
    }

    public Comentario getLastComentario() {
        return lastComentario;
    }

    public void setLastComentario(Comentario lastComentario) {
        this.lastComentario = lastComentario;
    }
}
