/*
 * Supplies three fixed lists of Categoria labels: 28 years from 2017 down to 1990, the 26 letters
 * A to Z, and 31 genre labels in alphabetical order. Each method builds a new ArrayList on every
 * call and uses no network or shared state. Callers can therefore sort or edit the returned list
 * without affecting later calls. The list order is the insertion order written here, and that is
 * the order a caller iterates.
 */
package com.elbetra.animeup.service;

import com.elbetra.animeup.model.Categoria;

import java.util.ArrayList;
import java.util.List;

public class CategoriaService {

    /**
     * The years are hard-coded newest first and do not follow the current date, so a year after
     * 2017 appears only if it is added here. If a label is passed to AnimeService.findByAno, it is
     * sent as-is; for example, "2015" becomes ano=2015.
     */
    public static List<Categoria> getFiltroAnos() {
        List<Categoria> categorias = new ArrayList<>();

        categorias.add(new Categoria("2017"));
        categorias.add(new Categoria("2016"));
        categorias.add(new Categoria("2015"));
        categorias.add(new Categoria("2014"));
        categorias.add(new Categoria("2013"));
        categorias.add(new Categoria("2012"));
        categorias.add(new Categoria("2011"));
        categorias.add(new Categoria("2010"));
        categorias.add(new Categoria("2009"));
        categorias.add(new Categoria("2008"));
        categorias.add(new Categoria("2007"));
        categorias.add(new Categoria("2006"));
        categorias.add(new Categoria("2005"));
        categorias.add(new Categoria("2004"));
        categorias.add(new Categoria("2003"));
        categorias.add(new Categoria("2002"));
        categorias.add(new Categoria("2001"));
        categorias.add(new Categoria("2000"));
        categorias.add(new Categoria("1999"));
        categorias.add(new Categoria("1998"));
        categorias.add(new Categoria("1997"));
        categorias.add(new Categoria("1996"));
        categorias.add(new Categoria("1995"));
        categorias.add(new Categoria("1994"));
        categorias.add(new Categoria("1993"));
        categorias.add(new Categoria("1992"));
        categorias.add(new Categoria("1991"));
        categorias.add(new Categoria("1990"));

        return categorias;
    }

    /**
     * Only the 26 uppercase letters are listed; there is no entry for digits or other characters.
     */
    public static List<Categoria> getFiltroAZ() {
        List<Categoria> categorias = new ArrayList<>();

        categorias.add(new Categoria("A"));
        categorias.add(new Categoria("B"));
        categorias.add(new Categoria("C"));
        categorias.add(new Categoria("D"));
        categorias.add(new Categoria("E"));
        categorias.add(new Categoria("F"));
        categorias.add(new Categoria("G"));
        categorias.add(new Categoria("H"));
        categorias.add(new Categoria("I"));
        categorias.add(new Categoria("J"));
        categorias.add(new Categoria("K"));
        categorias.add(new Categoria("L"));
        categorias.add(new Categoria("M"));
        categorias.add(new Categoria("N"));
        categorias.add(new Categoria("O"));
        categorias.add(new Categoria("P"));
        categorias.add(new Categoria("Q"));
        categorias.add(new Categoria("R"));
        categorias.add(new Categoria("S"));
        categorias.add(new Categoria("T"));
        categorias.add(new Categoria("U"));
        categorias.add(new Categoria("V"));
        categorias.add(new Categoria("W"));
        categorias.add(new Categoria("X"));
        categorias.add(new Categoria("Y"));
        categorias.add(new Categoria("Z"));

        return categorias;
    }

    /**
     * Labels keep their accents and punctuation, as in "Ação" and "Shonen'ai". If one is sent
     * through findAnimeByCategoria, Retrofit percent-encodes it as UTF-8, so the exact spelling,
     * accents included, reaches the server.
     */
    public static List<Categoria> getFiltroCategorias() {
        List<Categoria> categorias = new ArrayList<>();

        categorias.add(new Categoria("Ação"));
        categorias.add(new Categoria("Aventura"));
        categorias.add(new Categoria("Comédia"));
        categorias.add(new Categoria("Drama"));
        categorias.add(new Categoria("Dublado"));
        categorias.add(new Categoria("Ecchi"));
        categorias.add(new Categoria("Escolar"));
        categorias.add(new Categoria("Esporte"));
        categorias.add(new Categoria("Fantasia"));
        categorias.add(new Categoria("Filme"));
        categorias.add(new Categoria("Harem"));
        categorias.add(new Categoria("Josei"));
        categorias.add(new Categoria("Magia"));
        categorias.add(new Categoria("Mecha"));
        categorias.add(new Categoria("Mistério"));
        categorias.add(new Categoria("OVA"));
        categorias.add(new Categoria("Poderes"));
        categorias.add(new Categoria("Psicológico"));
        categorias.add(new Categoria("Romance"));
        categorias.add(new Categoria("Sci-Fi"));
        categorias.add(new Categoria("Seinen"));
        categorias.add(new Categoria("Shojo-ai"));
        categorias.add(new Categoria("Shonen'ai"));
        categorias.add(new Categoria("Shoujo"));
        categorias.add(new Categoria("Shounen"));
        categorias.add(new Categoria("Slice of Life"));
        categorias.add(new Categoria("Sobrenatural"));
        categorias.add(new Categoria("Suspense"));
        categorias.add(new Categoria("Terror"));
        categorias.add(new Categoria("Yaoi"));
        categorias.add(new Categoria("Yuri"));

        return categorias;
    }

}
