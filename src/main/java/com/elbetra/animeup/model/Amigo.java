/*
 * Holds a user's profile fields together with the data of one friendship between two users: the
 * friendship's own id, whether it was accepted, and the ids of the user who sent it and the user
 * who received it. Each field is bound by @SerializedName to a JSON key, so Gson reads and writes
 * it under that key. When Gson is built to honour only @Expose, these annotated fields are the
 * ones it handles. The object keeps no state beyond its fields, and its setters can be called in
 * any order.
 */
package com.elbetra.animeup.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Implements Serializable, and every field type used here (Long, String, Double, Integer, boolean,
 * Date, Timestamp) is itself serializable, so an instance can pass through Java serialization with
 * no extra handling.
 */
public class Amigo implements Serializable {

    @Expose
    @SerializedName("id")
    private Long id;

    @Expose
    @SerializedName("nome")
    private String nome;

    @Expose
    @SerializedName("imagem_foto")
    private String imagem_foto;

    @Expose
    @SerializedName("imagem_capa")
    private String imagem_capa;

    @Expose
    @SerializedName("experiencia")
    private Double experiencia;

    @Expose
    @SerializedName("nivel")
    private Integer nivel;

    @Expose
    @SerializedName("premium")
    private boolean premium;

    @Expose
    @SerializedName("expira_premium")
    private Date expira_premium;

    /**
     * A java.sql.Timestamp, which extends Date and adds nanosecond precision, while expira_premium
     * above is a plain Date.
     */
    @Expose
    @SerializedName("ultima_sessao")
    private Timestamp ultima_sessao;

    @Expose
    @SerializedName("perfil_privado")
    private boolean perfil_privado;

    @Expose
    @SerializedName("avaliou_app")
    private boolean avaliou_app;

    /**
     * Identifies the friendship record and is kept separately from id above.
     */
    @Expose
    @SerializedName("amizade_id")
    private Long amizade_id;

    /**
     * The JSON key is "aceito", not the field name, so JSON that carries "amizade_status" leaves
     * this field unset. Because it is a primitive, a missing key leaves it false rather than null.
     */
    @Expose
    @SerializedName("aceito")
    private boolean amizade_status;

    /**
     * Unlike the boolean flags, these two ids are boxed Longs, so a missing key leaves them null.
     */
    @Expose
    @SerializedName("usuario_enviou_id")
    private Long usuario_enviou_id;

    @Expose
    @SerializedName("usuario_recebeu_id")
    private Long usuario_recebeu_id;

    /**
     * Leaves every object field null and every boolean false. Gson can use this no-argument
     * constructor to build an instance before it fills the fields.
     */
    public Amigo() {
    }

    /**
     * Arguments are stored exactly as passed: the parameter aceito goes into amizade_status, and
     * the Date and Timestamp references are kept without copying, so a later change to the
     * caller's Date shows here.
     */
    public Amigo(Long id, String nome, String imagem_foto, String imagem_capa, Double experiencia, Integer nivel, boolean premium, Date expira_premium, Timestamp ultima_sessao, boolean perfil_privado, boolean avaliou_app, Long amizade_id, boolean aceito, Long usuario_enviou_id, Long usuario_recebeu_id) {
        this.id = id;
        this.nome = nome;
        this.imagem_foto = imagem_foto;
        this.imagem_capa = imagem_capa;
        this.experiencia = experiencia;
        this.nivel = nivel;
        this.premium = premium;
        this.expira_premium = expira_premium;
        this.ultima_sessao = ultima_sessao;
        this.perfil_privado = perfil_privado;
        this.avaliou_app = avaliou_app;
        this.amizade_id = amizade_id;
        this.amizade_status = aceito;
        this.usuario_enviou_id = usuario_enviou_id;
        this.usuario_recebeu_id = usuario_recebeu_id;
    }

    public Date getExpira_premium() {
        return expira_premium;
    }

    public void setExpira_premium(Date expira_premium) {
        this.expira_premium = expira_premium;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getImagem_foto() {
        return imagem_foto;
    }

    public void setImagem_foto(String imagem_foto) {
        this.imagem_foto = imagem_foto;
    }

    public String getImagem_capa() {
        return imagem_capa;
    }

    public void setImagem_capa(String imagem_capa) {
        this.imagem_capa = imagem_capa;
    }

    public Double getExperiencia() {
        return experiencia;
    }

    public void setExperiencia(Double experiencia) {
        this.experiencia = experiencia;
    }

    public Integer getNivel() {
        return nivel;
    }

    public void setNivel(Integer nivel) {
        this.nivel = nivel;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public Long getAmizade_id() {
        return amizade_id;
    }

    public void setAmizade_id(Long amizade_id) {
        this.amizade_id = amizade_id;
    }

    /**
     * Returns the same field as isAmizade_status below, so callers can use either name and get the
     * same value.
     */
    public boolean getAmizade_status() {
        return amizade_status;
    }

    public void setAmizade_status(boolean amizade_status) {
        this.amizade_status = amizade_status;
    }

    public Long getUsuario_recebeu_id() {
        return usuario_recebeu_id;
    }

    public void setUsuario_recebeu_id(Long usuario_recebeu_id) {
        this.usuario_recebeu_id = usuario_recebeu_id;
    }

    public Long getUsuario_enviou_id() {
        return usuario_enviou_id;
    }

    public void setUsuario_enviou_id(Long usuario_enviou_id) {
        this.usuario_enviou_id = usuario_enviou_id;
    }

    public Timestamp getUltima_sessao() {
        return ultima_sessao;
    }

    public void setUltima_sessao(Timestamp ultima_sessao) {
        this.ultima_sessao = ultima_sessao;
    }

    public boolean isPerfil_privado() {
        return perfil_privado;
    }

    public void setPerfil_privado(boolean perfil_privado) {
        this.perfil_privado = perfil_privado;
    }

    public boolean isAvaliou_app() {
        return avaliou_app;
    }

    public void setAvaliou_app(boolean avaliou_app) {
        this.avaliou_app = avaliou_app;
    }

    /**
     * Reads amizade_status, the same field that getAmizade_status returns.
     */
    public boolean isAmizade_status() {
        return amizade_status;
    }


}
