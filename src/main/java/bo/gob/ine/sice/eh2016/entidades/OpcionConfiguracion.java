/*
 * Holds one settings option: a title, a description, a map from each possible key to its text, and
 * the key currently selected.
 */
package bo.gob.ine.sice.eh2016.entidades;

import java.util.Map;

/**
 * Una opción de configuración con sus valores posibles y el valor actual.
 */
public class OpcionConfiguracion {
    private String titulo;
    private String descripcion;
    private Map<Integer, String> opciones;
    private int valorActual;

    public OpcionConfiguracion(String titulo, String descripcion, Map<Integer, String> opciones, int valorActual) {
        this.titulo = titulo;
        this.descripcion = descripcion;
        this.opciones = opciones;
        this.valorActual = valorActual;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    /**
     * Looks the current key up in the options map; a key missing from the map gives null.
     */
    public String getDatoActual() {
        return opciones.get(valorActual);
    }
}
