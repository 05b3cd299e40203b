package com.elbetra.animeup.model;

/**
 * One entry of a filter list (a category, a letter or a year); its name is what the search sends.
 */
public class Categoria {

    private String nome;

    public Categoria(String nome) {
        this.nome = nome;
    }

    public String getNome() {
        return nome;
    }
}
