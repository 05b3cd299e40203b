/*
 * Holds one user's profile as read from or written to JSON: id, name, photo and cover images,
 * experience, level, premium flag and its expiry, last session time, privacy flag, and whether the
 * app was rated. Each field carries @Expose and @SerializedName, so Gson maps it under the named
 * key and includes it when built to honour only @Expose. Amigo repeats these eleven fields with
 * the same keys and adds friendship data.
 */
package com.elbetra.animeup.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Every field type here is serializable, so Java serialization can write a whole Usuario with no
 * custom handling.
 */
public class Usuario implements Serializable {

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

    /**
     * experiencia and nivel are boxed, so a missing JSON key leaves them null. The primitive flags
     * premium, perfil_privado and avaliou_app fall back to false instead.
     */
    @Expose
    @SerializedName("experiencia")
    private Double experiencia;

    @Expose
    @SerializedName("nivel")
    private Integer nivel;

    @Expose
    @SerializedName("premium")
    private boolean premium;

    /**
     * A plain Date, while ultima_sessao below is a java.sql.Timestamp, a Date subclass that also
     * keeps nanoseconds.
     */
    @Expose
    @SerializedName("expira_premium")
    private Date expira_premium;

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
     * Leaves object fields null and flags false. Gson can use this constructor to build an
     * instance before it fills the fields.
     */
    public Usuario() {
    }

    /**
     * Parameters follow the order of the field declarations. The Date and Timestamp arguments are
     * stored by reference, so a later change to the caller's object shows in this Usuario.
     */
    public Usuario(Long id, String nome, String imagem_foto, String imagem_capa, Double experiencia, Integer nivel, boolean premium, Date expira_premium, Timestamp ultima_sessao, boolean perfil_privado, boolean avaliou_app) {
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

    /**
     * Returns the stored Timestamp itself and not a copy, so a caller that changes it also changes
     * this user's value.
     */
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
}
