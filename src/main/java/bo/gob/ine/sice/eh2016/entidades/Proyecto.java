package bo.gob.ine.sice.eh2016.entidades;

/**
 * Proyectos (seg_proyecto).
 */
public class Proyecto extends EntidadId {

    public Proyecto() {
        super("seg_proyecto");
    }

    /**
     * El código que desbloquea una boleta concluida, del proyecto del usuario.
     */
    public static String getCodigoDesbloqueo() {
        // Depends on the open session: with no user logged in, Usuario.getProyecto gives 0.
        return valor("SELECT codigo_desbloqueo FROM seg_proyecto WHERE id_proyecto = ?", Usuario.getProyecto());
    }

    public String get_nombre() {
        return filaActual.getString(filaActual.getColumnIndex("nombre"));
    }
}
