/*
 * Immutable holder for one note's id, title and content: the constructor sets them once and the
 * getters only read them.
 */
package tech.alrora.tevo.models;

/**
 * A note as the API lists it.
 */
public class NoteModel {

    private int idNota;
    private String tituloNota, contenidoNota;

    public NoteModel(int idNota, String tituloNota, String contenidoNota){
        this.idNota = idNota;
        this.tituloNota = tituloNota;
        this.contenidoNota = contenidoNota;
    }

    public int getIdNota(){
        return idNota;
    }

    public String getTituloNota(){
        return tituloNota;
    }

    public String getContenidoNota(){
        return contenidoNota;
    }
}
