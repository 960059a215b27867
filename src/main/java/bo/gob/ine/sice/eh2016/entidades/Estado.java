package bo.gob.ine.sice.eh2016.entidades;

/**
 * Estado de un informante o de una respuesta; se guarda por su nombre.
 */
public enum Estado {
    /**
     * Stored by name, so renaming a constant makes existing rows unreadable by valueOf.
     */
    ELABORADO,
    CONCLUIDO,
    ANULADO,
    EDITADO,
    INCOMPLETO,
    SELECCIONADO
}
