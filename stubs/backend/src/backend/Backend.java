// Stand-in for the app's backend server, which can't be had here: a small working replacement on
// 127.0.0.1 that keeps its users, friendships, lists, posts and comments in memory and reads its
// catalogue of made-up animes and episodes from catalogo.json. It answers the form-encoded POSTs
// the app's services send (the path after "/api/") with the JSON Response they read, and serves
// the catalogue's pictures (imagens/) and the cover pictures sent to usuario/updateCapa.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class Backend {

    static final String[] LISTAS = {"Assistindo", "Completo", "MaisTarde", "Favorito"};
    static final int PAGINA_ANIMES = 50, PAGINA_POSTS = 10, LANCAMENTOS = 20, MINUTOS_EPISODIO = 24;

    private final Gson gson = new Gson();
    private final HttpServer server;
    private long ultimoId;

    public final Map<Long, JsonObject> usuarios = new HashMap<>();
    private final Map<String, Long> contas = new HashMap<>();
    private final List<JsonObject> amizades = new ArrayList<>();
    public final List<JsonObject> posts = new ArrayList<>();
    private final List<JsonObject> comentarios = new ArrayList<>();
    private final Map<Long, Set<Long>> curtidas = new HashMap<>();
    private final Map<String, Set<Long>> listas = new HashMap<>();
    private final Map<String, JsonObject> bookmarks = new HashMap<>();
    private final Map<Long, Set<Long>> assistidos = new HashMap<>();
    private final Map<String, byte[]> capas = new HashMap<>();
    public final List<JsonObject> animes = new ArrayList<>();
    public final List<JsonObject> episodios = new ArrayList<>();

    public Backend(int port) throws IOException {
        JsonObject catalogo = gson.fromJson(new InputStreamReader(
                Backend.class.getResourceAsStream("/catalogo.json"), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement anime : catalogo.getAsJsonArray("animes"))
            animes.add(anime.getAsJsonObject());
        for (JsonElement episodio : catalogo.getAsJsonArray("episodios"))
            episodios.add(episodio.getAsJsonObject());
        ultimoId = 1000;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        // The catalogue names its pictures by path; they are served from the data folder.
        for (JsonObject anime : animes)
            if (anime.has("imagem_bloco"))
                anime.addProperty("imagem_bloco", "http://127.0.0.1:" + port() + texto(anime, "imagem_bloco"));
    }

    /** While not 0, every API call is answered with this HTTP status and no work, as by a failing server. */
    public volatile int falha;

    /** API calls received so far. */
    public volatile int pedidos;

    /** The base URL the app's services take (their animeup.url setting). */
    public String url() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    private int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        if (path.startsWith("/capas/") && capas.containsKey(path.substring(7))) {
            body = capas.get(path.substring(7));
        } else if (path.startsWith("/imagens/") && Backend.class.getResource(path) != null) {
            body = Backend.class.getResourceAsStream(path).readAllBytes();
        } else {
            Map<String, String> p = new HashMap<>();
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String par : form.split("&")) {
                int igual = par.indexOf('=');
                if (igual > 0)
                    p.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                            URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
            }
            if (path.contains("/api/"))
                pedidos++;
            JsonObject resposta = falha == 0 && path.contains("/api/") ? responder(path.substring(path.indexOf("/api/") + 5), p) : null;
            if (resposta == null)
                status = falha == 0 ? 404 : falha;
            body = (resposta == null ? "{}" : gson.toJson(resposta)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject responder(String rota, Map<String, String> p) {
        JsonObject r = resposta("OK", null);
        switch (rota) {
            case "usuario/save": {
                Long id = contas.get(p.get("id"));
                JsonObject usuario = id == null ? new JsonObject() : usuarios.get(id);
                if (id == null) {
                    id = ++ultimoId;
                    contas.put(p.get("id"), id);
                    usuarios.put(id, usuario);
                    usuario.addProperty("id", id);
                    usuario.addProperty("experiencia", 0.0);
                    usuario.addProperty("nivel", 1);
                    usuario.addProperty("premium", false);
                    usuario.addProperty("perfil_privado", false);
                    usuario.addProperty("avaliou_app", false);
                }
                usuario.addProperty("nome", p.get("nome"));
                usuario.addProperty("email", p.get("email"));
                usuario.addProperty("imagem_foto", p.get("imagem_foto"));
                r.add("usuario", usuario);
                return r;
            }
            case "usuario/efetuarLogin":
            case "usuario/findById":
                return usuarios.containsKey(id(p, "id")) ? com(r, "usuario", usuarios.get(id(p, "id"))) : resposta("NOK", "Usuário não encontrado");
            case "usuario/findByNome":
                for (JsonObject usuario : usuarios.values())
                    if (contem(usuario, "nome", p.get("nome")))
                        r.getAsJsonArray("usuarios").add(usuario);
                return r;
            case "usuario/updateCapa": {
                String imagem = p.get("base64_image");
                String nome = id(p, "id") + "-" + (++ultimoId) + ".jpg";
                capas.put(nome, Base64.getMimeDecoder().decode(imagem.substring(imagem.indexOf(',') + 1)));
                String url = "http://127.0.0.1:" + port() + "/capas/" + nome;
                usuarios.get(id(p, "id")).addProperty("imagem_capa", url);
                return resposta("OK", url);
            }
            case "usuario/updateAvaliouApp":
                usuarios.get(id(p, "id")).addProperty("avaliou_app", true);
                return r;
            case "usuario/updateExperiencia": {
                JsonObject usuario = usuarios.get(id(p, "id"));
                double experiencia = usuario.get("experiencia").getAsDouble() + Double.parseDouble(p.get("experiencia"));
                int nivel = usuario.get("nivel").getAsInt();
                while (experiencia >= nivel * 100)
                    nivel++;
                usuario.addProperty("experiencia", experiencia);
                usuario.addProperty("nivel", nivel);
                return com(r, "usuario", usuario);
            }
            case "usuario/addAmigo": {
                JsonObject amizade = new JsonObject();
                amizade.addProperty("id", ++ultimoId);
                amizade.addProperty("usuario_enviou_id", id(p, "usuario_enviou_id"));
                amizade.addProperty("usuario_recebeu_id", id(p, "usuario_recebeu_id"));
                amizade.addProperty("aceito", false);
                amizades.add(amizade);
                return resposta("OK", String.valueOf(ultimoId));
            }
            case "usuario/aceitarAmigo":
                for (JsonObject amizade : amizades)
                    if (amizade.get("id").getAsLong() == id(p, "id"))
                        amizade.addProperty("aceito", true);
                return r;
            case "usuario/deletarAmigo":
                amizades.removeIf(amizade -> amizade.get("id").getAsLong() == id(p, "id"));
                return r;
            case "usuario/verifyAmizade": {
                JsonObject amizade = amizade(id(p, "usuario1"), id(p, "usuario2"));
                return amizade == null ? resposta("NOK", null) : resposta("OK", amizade.get("id").getAsString());
            }
            case "usuario/findAmigosByUser": {
                long id = id(p, "id");
                for (JsonObject amizade : amizades) {
                    long enviou = amizade.get("usuario_enviou_id").getAsLong(), recebeu = amizade.get("usuario_recebeu_id").getAsLong();
                    if (enviou != id && recebeu != id)
                        continue;
                    JsonObject amigo = copia(usuarios.get(enviou == id ? recebeu : enviou));
                    amigo.add("amizade_id", amizade.get("id"));
                    amigo.add("aceito", amizade.get("aceito"));
                    amigo.addProperty("usuario_enviou_id", enviou);
                    amigo.addProperty("usuario_recebeu_id", recebeu);
                    r.getAsJsonArray("amigos").add(amigo);
                }
                return r;
            }
            case "usuario/gerenciaAnime":
                alternar(lista(p.get("tipo"), id(p, "usuario_id")), id(p, "anime_id"));
                return r;
            case "usuario/gerenciaFavorito":
                alternar(lista("Favorito", id(p, "usuario_id")), id(p, "anime_id"));
                return r;
            case "usuario/gerenciaHistorico": {
                Set<Long> historico = lista("Historico", id(p, "usuario_id"));
                historico.remove(id(p, "anime_id"));
                historico.add(id(p, "anime_id"));
                return r;
            }
            case "usuario/findAssistindoById":
                return animes(r, lista("Assistindo", id(p, "id")), Integer.MAX_VALUE);
            case "usuario/findCompletoById":
                return animes(r, lista("Completo", id(p, "id")), Integer.MAX_VALUE);
            case "usuario/findMais_TardeById":
                return animes(r, lista("MaisTarde", id(p, "id")), Integer.MAX_VALUE);
            case "usuario/findFavoritosById":
                return animes(r, lista("Favorito", id(p, "id")), Integer.MAX_VALUE);
            case "usuario/findHistoricoById": {
                List<Long> historico = new ArrayList<>(lista("Historico", id(p, "id")));
                Collections.reverse(historico);
                return animes(r, historico, Integer.parseInt(p.get("quantidade")));
            }
            case "usuario/verifyAnime": {
                long usuario = id(p, "usuario_id"), anime = id(p, "anime_id");
                for (String tipo : LISTAS)
                    r.addProperty("verify" + tipo, lista(tipo, usuario).contains(anime));
                return r;
            }
            case "usuario/gerenciaBookmark": {
                JsonObject bookmark = new JsonObject();
                bookmark.addProperty("id", ++ultimoId);
                bookmark.addProperty("usuario_id", id(p, "usuario_id"));
                bookmark.addProperty("anime_id", id(p, "anime_id"));
                bookmark.addProperty("episodio_id", id(p, "episodio_id"));
                bookmarks.put(id(p, "usuario_id") + ":" + id(p, "anime_id"), bookmark);
                return com(r, "bookmark", bookmark);
            }
            case "usuario/findBookmarkByUserAndAnime":
                return com(r, "bookmark", bookmarks.get(id(p, "usuario_id") + ":" + id(p, "anime_id")));
            case "usuario/addEpAssistido":
                assistidos.computeIfAbsent(id(p, "usuario_id"), k -> new LinkedHashSet<>()).add(id(p, "episodio_id"));
                return r;
            case "usuario/getEstatisticas": {
                long id = id(p, "id");
                r.addProperty("quantidadeAssistindo", lista("Assistindo", id).size());
                r.addProperty("quantidadeCompletos", lista("Completo", id).size());
                r.addProperty("quantidadeMaisTarde", lista("MaisTarde", id).size());
                r.addProperty("quantidadeFavoritos", lista("Favorito", id).size());
                int total = assistidos.getOrDefault(id, Set.of()).size();
                r.addProperty("totalEpisodios", total);
                r.addProperty("totalHoras", total * MINUTOS_EPISODIO / 60f);
                return r;
            }
            case "anime/findByNome":
                return pagina(r, "animes", filtrar(animes, a -> contem(a, "nome", p.get("nome"))), 0, Integer.MAX_VALUE);
            case "anime/findByRank": {
                List<JsonObject> ordem = new ArrayList<>(animes);
                ordem.sort(Comparator.comparingLong((JsonObject a) -> a.get("rank").getAsLong()).reversed());
                return pagina(r, "animes", ordem, skip(p), PAGINA_ANIMES);
            }
            case "anime/findByCategoria":
                return pagina(r, "animes", filtrar(animes, a -> List.of(texto(a, "categorias").split(", ")).contains(p.get("categoria"))), skip(p), PAGINA_ANIMES);
            case "anime/findByAZ": {
                List<JsonObject> ordem = filtrar(animes, a -> texto(a, "nome").toUpperCase().startsWith(p.get("letra").toUpperCase()));
                ordem.sort(Comparator.comparing((JsonObject a) -> texto(a, "nome")));
                return pagina(r, "animes", ordem, skip(p), PAGINA_ANIMES);
            }
            case "anime/findByAno":
                return pagina(r, "animes", filtrar(animes, a -> p.get("ano").equals(texto(a, "ano"))), skip(p), PAGINA_ANIMES);
            case "anime/updateRank":
                for (JsonObject anime : animes)
                    if (anime.get("id").getAsLong() == id(p, "id"))
                        anime.addProperty("rank", anime.get("rank").getAsLong() + 1);
                return r;
            case "episodio/findByAnime": {
                List<JsonObject> lista = filtrar(episodios, e -> e.get("anime_id").getAsLong() == id(p, "id"));
                Comparator<JsonObject> ordem = Comparator.comparingLong(e -> e.get("id").getAsLong());
                lista.sort("asc".equals(p.get("ordem")) ? ordem : ordem.reversed());
                return pagina(r, "episodios", lista, 0, Integer.MAX_VALUE);
            }
            case "episodio/findByLancamento": {
                List<JsonObject> lista = new ArrayList<>(episodios);
                lista.sort(Comparator.comparing((JsonObject e) -> texto(e, "data")).reversed());
                return pagina(r, "episodios", lista, 0, LANCAMENTOS);
            }
            case "post/findByUser": {
                long id = id(p, "id");
                List<JsonObject> feed = filtrar(posts, post -> {
                    long autor = post.get("usuario_id").getAsLong();
                    JsonObject amizade = amizade(id, autor);
                    return autor == id || (amizade != null && amizade.get("aceito").getAsBoolean());
                });
                feed.sort(Comparator.comparingLong((JsonObject post) -> post.get("id").getAsLong()).reversed());
                for (int i = skip(p); i < Math.min(feed.size(), skip(p) + PAGINA_POSTS); i++)
                    r.getAsJsonArray("posts").add(post(feed.get(i), id));
                return r;
            }
            case "post/save": {
                JsonObject post = new JsonObject();
                post.addProperty("id", ++ultimoId);
                post.addProperty("usuario_id", id(p, "usuario_id"));
                post.addProperty("texto", p.get("texto"));
                post.addProperty("data", agora());
                posts.add(post);
                return com(r, "post", post(post, id(p, "usuario_id")));
            }
            case "post/delete":
                posts.removeIf(post -> post.get("id").getAsLong() == id(p, "id"));
                comentarios.removeIf(comentario -> comentario.get("post_id").getAsLong() == id(p, "id"));
                curtidas.remove(id(p, "id"));
                return r;
            case "post/controleCurtida": {
                Set<Long> quem = curtidas.computeIfAbsent(id(p, "post_id"), k -> new LinkedHashSet<>());
                alternar(quem, id(p, "usuario_id"));
                r.addProperty("quantidade_curtidas", quem.size());
                return r;
            }
            case "post/findComentariosByPost":
                for (JsonObject comentario : comentarios)
                    if (comentario.get("post_id").getAsLong() == id(p, "id"))
                        r.getAsJsonArray("comentarios").add(comentario(comentario));
                return r;
            case "post/saveComentario": {
                JsonObject comentario = new JsonObject();
                comentario.addProperty("id", ++ultimoId);
                comentario.addProperty("post_id", id(p, "post_id"));
                comentario.addProperty("usuario_id", id(p, "usuario_id"));
                comentario.addProperty("texto", p.get("texto"));
                comentario.addProperty("data", agora());
                comentarios.add(comentario);
                return com(r, "comentario", comentario(comentario));
            }
            case "post/deletarComentario":
                comentarios.removeIf(comentario -> comentario.get("id").getAsLong() == id(p, "id"));
                return r;
            default:
                return null;
        }
    }

    /** A Response with every list key present, as the app's Gson would leave an absent one null. */
    private static JsonObject resposta(String status, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("message", message);
        for (String lista : new String[]{"usuarios", "animes", "episodios", "posts", "amigos", "comentarios"})
            r.add(lista, new JsonArray());
        return r;
    }

    private static JsonObject copia(JsonObject objeto) {
        JsonObject copia = new JsonObject();
        for (Map.Entry<String, JsonElement> campo : objeto.entrySet())
            copia.add(campo.getKey(), campo.getValue());
        return copia;
    }

    private static JsonObject com(JsonObject r, String chave, JsonObject valor) {
        r.add(chave, valor);
        return r;
    }

    private static long id(Map<String, String> p, String chave) {
        return Long.parseLong(p.get(chave));
    }

    private static int skip(Map<String, String> p) {
        return Integer.parseInt(p.get("skip"));
    }

    private static String texto(JsonObject objeto, String chave) {
        return objeto.has(chave) ? objeto.get(chave).getAsString() : "";
    }

    private static boolean contem(JsonObject objeto, String chave, String parte) {
        return texto(objeto, chave).toLowerCase().contains(parte.toLowerCase());
    }

    private static String agora() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static <T> void alternar(Set<T> conjunto, T valor) {
        if (!conjunto.remove(valor))
            conjunto.add(valor);
    }

    private static List<JsonObject> filtrar(List<JsonObject> lista, Predicate<JsonObject> condicao) {
        List<JsonObject> resultado = new ArrayList<>();
        for (JsonObject objeto : lista)
            if (condicao.test(objeto))
                resultado.add(objeto);
        return resultado;
    }

    private static JsonObject pagina(JsonObject r, String chave, List<JsonObject> lista, int skip, int tamanho) {
        for (int i = skip; i < Math.min(lista.size(), skip + (long) tamanho); i++)
            r.getAsJsonArray(chave).add(lista.get(i));
        return r;
    }

    private Set<Long> lista(String tipo, long usuario) {
        return listas.computeIfAbsent(tipo + ":" + usuario, k -> new LinkedHashSet<>());
    }

    private JsonObject animes(JsonObject r, Iterable<Long> ids, int maximo) {
        for (Long id : ids)
            for (JsonObject anime : animes)
                if (anime.get("id").getAsLong() == id && r.getAsJsonArray("animes").size() < maximo)
                    r.getAsJsonArray("animes").add(anime);
        return r;
    }

    private JsonObject amizade(long usuario1, long usuario2) {
        for (JsonObject amizade : amizades) {
            long enviou = amizade.get("usuario_enviou_id").getAsLong(), recebeu = amizade.get("usuario_recebeu_id").getAsLong();
            if ((enviou == usuario1 && recebeu == usuario2) || (enviou == usuario2 && recebeu == usuario1))
                return amizade;
        }
        return null;
    }

    /** A comment with its author's name and photo, as Comentario maps them. */
    private JsonObject comentario(JsonObject comentario) {
        JsonObject resultado = copia(comentario);
        JsonObject autor = usuarios.get(comentario.get("usuario_id").getAsLong());
        resultado.add("nome", autor.get("nome"));
        resultado.add("imagem_foto", autor.get("imagem_foto"));
        return resultado;
    }

    /** A post with its author, counts, the asking user's like and its last comment. */
    private JsonObject post(JsonObject post, long quemPergunta) {
        JsonObject resultado = comentario(post);
        Set<Long> quem = curtidas.getOrDefault(post.get("id").getAsLong(), Set.of());
        List<JsonObject> seus = filtrar(comentarios, c -> c.get("post_id").getAsLong() == post.get("id").getAsLong());
        resultado.addProperty("quantidadeCurtidas", quem.size());
        resultado.addProperty("quantidadeComentarios", seus.size());
        resultado.addProperty("curtido", quem.contains(quemPergunta));
        if (!seus.isEmpty())
            resultado.add("lastComentario", comentario(seus.get(seus.size() - 1)));
        return resultado;
    }
}
