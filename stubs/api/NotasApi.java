/*
 * Stand-in for the notes web API that the app calls, which can't be had here. Users, sessions and
 * notes live in memory. Every request is a form POST; every reply is one JSON object, sent as
 * text/plain, whose "error" is "false" on success and otherwise "true" with a "mensaje".
 * The tests start it in-process; the README tells how to start it alone.
 */
package api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class NotasApi {

    private static class Nota {
        int id;
        String correo, titulo, contenido;
    }

    private final Map<String, String[]> usuarios = new HashMap<>(); // correo -> {usuario, clave}
    private final Map<String, String> sesiones = new HashMap<>(); // key -> correo
    private final Map<String, Nota> notas = new LinkedHashMap<>(); // id -> nota
    private int ultimaNota = 0;
    private final HttpServer server;

    public NotasApi(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::atender);
        server.start();
    }

    public String getHost(){
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop(){
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new NotasApi(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getHost());
    }

    private synchronized void atender(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for(String par : body.split("&")){
            String[] kv = par.split("=", 2);
            if(kv.length == 2){
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        byte[] reply = new Gson().toJson(responder(exchange.getRequestURI().getPath(), form)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private JsonObject responder(String ruta, Map<String, String> form){
        String correo = form.getOrDefault("correo", ""), clave = form.getOrDefault("clave", "");
        if(ruta.equals("/registro")){
            if(form.getOrDefault("usuario", "").isEmpty() || correo.isEmpty() || clave.isEmpty()){
                return error("Todos los campos son obligatorios.");
            }
            if(usuarios.containsKey(correo)){
                return error("El correo ya esta registrado.");
            }
            usuarios.put(correo, new String[]{form.get("usuario"), clave});
            return nuevaSesion(correo);
        }
        if(ruta.equals("/sesion")){
            String[] usuario = usuarios.get(correo);
            if(usuario == null || !usuario[1].equals(clave)){
                return error("Correo o clave incorrectos.");
            }
            return nuevaSesion(correo);
        }

        String key = form.getOrDefault("key", "");
        String dueno = sesiones.get(key);
        if(dueno == null){
            return error("La sesion no es valida.");
        }
        Nota nota = notas.get(form.getOrDefault("nota", ""));
        switch(ruta){
            case "/exit":
                sesiones.remove(key);
                return ok("Sesion cerrada.");
            case "/notas/my":
                JsonArray lista = new JsonArray();
                for(Nota n : notas.values()){
                    if(n.correo.equals(dueno)){
                        JsonObject o = new JsonObject();
                        o.addProperty("idNota", n.id);
                        o.addProperty("tituloNota", n.titulo);
                        o.addProperty("contenidoNota", n.contenido);
                        lista.add(o);
                    }
                }
                JsonObject respuesta = ok("Notas del usuario.");
                respuesta.add("notas", lista);
                return respuesta;
            case "/notas/add":
                nota = new Nota();
                nota.id = ++ultimaNota;
                nota.correo = dueno;
                notas.put(String.valueOf(nota.id), nota);
                // fall through: the new note takes its title and content like an edited one
            case "/notas/editar":
                if(nota == null || !nota.correo.equals(dueno)){
                    return error("La nota no existe.");
                }
                nota.titulo = form.getOrDefault("titulo", "");
                nota.contenido = form.getOrDefault("contenido", "");
                return ok("Nota guardada.");
            case "/notas/eliminar":
                if(nota == null || !nota.correo.equals(dueno)){
                    return error("La nota no existe.");
                }
                notas.remove(String.valueOf(nota.id));
                return ok("Nota eliminada.");
            default:
                return error("Ruta desconocida.");
        }
    }

    private JsonObject nuevaSesion(String correo){
        String key = UUID.randomUUID().toString();
        sesiones.put(key, correo);
        JsonObject respuesta = ok("Bienvenido.");
        respuesta.addProperty("key", key);
        return respuesta;
    }

    private JsonObject ok(String mensaje){
        JsonObject respuesta = error(mensaje);
        respuesta.addProperty("error", "false");
        return respuesta;
    }

    private JsonObject error(String mensaje){
        JsonObject respuesta = new JsonObject();
        respuesta.addProperty("error", "true");
        respuesta.addProperty("mensaje", mensaje);
        return respuesta;
    }
}
