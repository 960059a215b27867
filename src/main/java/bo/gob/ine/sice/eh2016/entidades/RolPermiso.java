/*
 * Tells whether a role has a permission: true when looking up a seg_rolpermiso row with that role
 * and permission name gives a non-null value.
 */
package bo.gob.ine.sice.eh2016.entidades;

/**
 * Permisos de cada rol (seg_rolpermiso).
 */
public class RolPermiso extends Entidad {

    public RolPermiso() {
        super("seg_rolpermiso");
    }

    public static boolean tienePermiso(int idRol, String permiso) {
        return valor("SELECT 1 FROM seg_rolpermiso WHERE id_rol = ? AND permiso = ?", idRol, permiso) != null;
    }
}
