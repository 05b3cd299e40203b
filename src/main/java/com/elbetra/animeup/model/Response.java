/*
 * Packs a result as a status string and a message, plus the payload that one of the constructors
 * fills. The payload is one of: a single user, post or bookmark; six typed lists built by sorting
 * a mixed list; four counts with episode and hour totals; or four yes/no flags. Any field a
 * constructor does not set keeps its default: null for single objects and the Long counts, 0 or
 * false for primitives, and an empty list for each collection. comentario, quantidade_curtidas and
 * quantidade_comentarios can be set only through their setters, and no constructor takes zero
 * arguments.
 */
package com.elbetra.animeup.model;

import java.util.ArrayList;
import java.util.List;

public class Response {

    private String status;

    private String message;

    private Usuario usuario;

    /**
     * The collections start empty, so their getters return an empty list rather than null unless a
     * setter has replaced the list with null.
     */
    private List<Anime> animes = new ArrayList<>();

    private List<Usuario> usuarios = new ArrayList<>();

    private List<Episodio> episodios = new ArrayList<>();

    private List<Post> posts = new ArrayList<>();

    private List<Amigo> amigos = new ArrayList<>();

    private List<Comentario> comentarios = new ArrayList<>();

    /**
     * These stay at 0 unless the eight-argument count constructor sets them.
     */
    private int quantidadeAssistindo;
    private int quantidadeCompletos;
    private int quantidadeMaisTarde;
    private int quantidadeFavoritos;
    private int totalEpisodios;
    /**
     * A float, so fractional hours can be kept, for example 12.5.
     */
    private float totalHoras;

    /**
     * All four stay false unless the six-argument flag constructor sets them.
     */
    private boolean verifyAssistindo;
    private boolean verifyCompleto;
    private boolean verifyMaisTarde;
    private boolean verifyFavorito;

    private Bookmark bookmark;

    private Comentario comentario;

    private Post post;

    /**
     * A boxed Long that starts as null, unlike the zero default of Post's quantidadeCurtidas, so a
     * reader must handle null when no setter has run.
     */
    private Long quantidade_curtidas;

    private Long quantidade_comentarios;

    /**
     * Sets only status and message and leaves every payload field at its default.
     */
    public Response(String status, String message) {
        this.status = status;
        this.message = message;
    }

    /**
     * The four int counts come before the two totals. The counts share one type, so swapping any
     * two of them compiles without error, and callers must keep this order.
     */
    public Response(String status, String message, int quantidadeAssistindo, int quantidadeCompletos,
                    int quantidadeMaisTarde, int quantidadeFavoritos, int totalEpisodios, float totalHoras) {
        this.status = status;
        this.message = message;
        this.quantidadeAssistindo = quantidadeAssistindo;
        this.quantidadeCompletos = quantidadeCompletos;
        this.quantidadeMaisTarde = quantidadeMaisTarde;
        this.quantidadeFavoritos = quantidadeFavoritos;
        this.totalEpisodios = totalEpisodios;
        this.totalHoras = totalHoras;
    }

    public Response(String status, String message, Bookmark bookmark) {
        this.status = status;
        this.message = message;
        this.bookmark = bookmark;
    }

    public Response(String status, String message, Post post) {
        this.status = status;
        this.message = message;
        this.post = post;
    }

    public Response(String status, String message, Usuario usuario) {
        this.status = status;
        this.message = message;
        this.usuario = usuario;
    }

    /**
     * Sorts each element into a list by instanceof, testing Anime, Episodio, Post, Usuario, Amigo,
     * then Comentario; the first match wins, so an object matching two tests lands only in the
     * earlier list. Elements of other types, and null elements, are dropped without error, and
     * each list keeps its input order. For example, [postA, usuarioB, postC, "x"] gives posts
     * [postA, postC] and usuarios [usuarioB], and drops "x". Passing a null list throws
     * NullPointerException at the for-each.
     */
    public Response(String status, String message, List<Object> objects) {
        this.status = status;
        this.message = message;

        for (Object object : objects) {
            if (object instanceof Anime) {
                this.animes.add((Anime) object);
            } else if (object instanceof Episodio) {
                this.episodios.add((Episodio) object);
            } else if (object instanceof Post) {
                this.posts.add((Post) object);
            } else if (object instanceof Usuario) {
                this.usuarios.add((Usuario) object);
            } else if (object instanceof Amigo) {
                this.amigos.add((Amigo) object);
            } else if (object instanceof Comentario) {
                this.comentarios.add((Comentario) object);
            }
        }
    }

    /**
     * The four booleans are positional, in the order assistindo, completo, maisTarde, favorito,
     * and they fill the matching verify flags.
     */
    public Response(String status, String message, boolean assistindo, boolean completo, boolean maisTarde, boolean favorito) {
        this.status = status;
        this.message = message;
        this.verifyAssistindo = assistindo;
        this.verifyCompleto = completo;
        this.verifyMaisTarde = maisTarde;
        this.verifyFavorito = favorito;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    /**
     * Returns the internal list itself, so adding to or removing from the result changes this
     * Response.
     */
    public List<Anime> getAnimes() {
        return animes;
    }

    /**
     * Keeps the given reference rather than a copy. Passing null makes getAnimes return null from
     * then on, which drops the empty-list default.
     */
    public void setAnimes(List<Anime> animes) {
        this.animes = animes;
    }

    public List<Episodio> getEpisodios() {
        return episodios;
    }

    public void setEpisodios(List<Episodio> episodios) {
        this.episodios = episodios;
    }

    public Bookmark getBookmark() {
        return bookmark;
    }

    public void setBookmark(Bookmark bookmark) {
        this.bookmark = bookmark;
    }

    public List<Post> getPosts() {
        return posts;
    }

    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }

    public float getTotalHoras() {
        return totalHoras;
    }

    public void setTotalHoras(float totalHoras) {
        this.totalHoras = totalHoras;
    }

    public int getQuantidadeAssistindo() {
        return quantidadeAssistindo;
    }

    public void setQuantidadeAssistindo(int quantidadeAssistindo) {
        this.quantidadeAssistindo = quantidadeAssistindo;
    }

    public int getQuantidadeCompletos() {
        return quantidadeCompletos;
    }

    public void setQuantidadeCompletos(int quantidadeCompletos) {
        this.quantidadeCompletos = quantidadeCompletos;
    }

    public int getQuantidadeMaisTarde() {
        return quantidadeMaisTarde;
    }

    public void setQuantidadeMaisTarde(int quantidadeMaisTarde) {
        this.quantidadeMaisTarde = quantidadeMaisTarde;
    }

    public int getQuantidadeFavoritos() {
        return quantidadeFavoritos;
    }

    public void setQuantidadeFavoritos(int quantidadeFavoritos) {
        this.quantidadeFavoritos = quantidadeFavoritos;
    }

    public int getTotalEpisodios() {
        return totalEpisodios;
    }

    public void setTotalEpisodios(int totalEpisodios) {
        this.totalEpisodios = totalEpisodios;
    }

    public List<Usuario> getUsuarios() {
        return usuarios;
    }

    public void setUsuarios(List<Usuario> usuarios) {
        this.usuarios = usuarios;
    }

    public List<Amigo> getAmigos() {
        return amigos;
    }

    public void setAmigos(List<Amigo> amigos) {
        this.amigos = amigos;
    }

    public Comentario getComentario() {
        return comentario;
    }

    public void setComentario(Comentario comentario) {
        this.comentario = comentario;
    }

    public List<Comentario> getComentarios() {
        return comentarios;
    }

    public void setComentarios(List<Comentario> comentarios) {
        this.comentarios = comentarios;
    }

    public Long getQuantidade_curtidas() {
        return quantidade_curtidas;
    }

    public void setQuantidade_curtidas(Long quantidade_curtidas) {
        this.quantidade_curtidas = quantidade_curtidas;
    }

    public Long getQuantidade_comentarios() {
        return quantidade_comentarios;
    }

    public void setQuantidade_comentarios(Long quantidade_comentarios) {
        this.quantidade_comentarios = quantidade_comentarios;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public boolean isVerifyAssistindo() {
        return verifyAssistindo;
    }

    public void setVerifyAssistindo(boolean verifyAssistindo) {
        this.verifyAssistindo = verifyAssistindo;
    }

    public boolean isVerifyCompleto() {
        return verifyCompleto;
    }

    public void setVerifyCompleto(boolean verifyCompletos) {
        this.verifyCompleto = verifyCompletos;
    }

    public boolean isVerifyMaisTarde() {
        return verifyMaisTarde;
    }

    public void setVerifyMaisTarde(boolean verifyMaisTarde) {
        this.verifyMaisTarde = verifyMaisTarde;
    }

    public boolean isVerifyFavorito() {
        return verifyFavorito;
    }

    public void setVerifyFavorito(boolean verifyFavoritos) {
        this.verifyFavorito = verifyFavoritos;
    }
}
