/*
 * Reads user data from seg_usuario and keeps the logged-in user's id and login in private shared
 * preferences. autenticar writes both keys on success, and cerrarSesion removes them. getUsuario
 * reads the id back, or 0 when no session is open, and getRol, getProyecto and getSerie use it to
 * read that user's row through dato. partners lists the other users of the session user's project.
 */
package bo.gob.ine.sice.eh2016.entidades;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import bo.gob.ine.sice.eh2016.MyApplication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Usuarios (seg_usuario) y la sesión abierta, que se guarda en las preferencias "ipc.xml".
 */
public class Usuario extends EntidadId {

    public Usuario() {
        super("seg_usuario");
    }

    /**
     * Each call fetches the preferences from the application context, so every static method reads
     * and writes the same stored session.
     */
    private static SharedPreferences sesion() {
        return MyApplication.getContext().getSharedPreferences("ipc.xml", Context.MODE_PRIVATE);
    }

    /**
     * Verifica el login y la clave con los datos descargados; con "Ok" abre la sesión.
     */
    public static String autenticar(String login, String clave) {
        // Only the first row found for the login is checked, and the password must match the
        // stored text exactly, case included.
        Cursor cursor = conn.rawQuery("SELECT id_usuario, clave FROM seg_usuario WHERE login = ?", new String[]{login});
        String res;
        if (!cursor.moveToFirst()) {
            res = "Usuario no registrado en este dispositivo.";
        } else if (!clave.equals(cursor.getString(1))) {
            res = "Contraseña incorrecta.";
        } else {
            // commit writes synchronously, so getUsuario and getLogin see the new session as soon
            // as this returns.
            sesion().edit().putInt("id_usuario", cursor.getInt(0)).putString("login", login).commit();
            res = "Ok";
        }
        cursor.close();
        return res;
    }

    public static void cerrarSesion() {
        sesion().edit().remove("id_usuario").remove("login").commit();
    }

    public static String getLogin() {
        return sesion().getString("login", null);
    }

    public static String getLogin(int idUsuario) {
        return dato("login", idUsuario);
    }

    /**
     * 0 means no session is open; getRol and getProyecto then turn the missing row into 0.
     */
    public static int getUsuario() {
        return sesion().getInt("id_usuario", 0);
    }

    public static int getRol() {
        String rol = dato("id_rol", getUsuario());
        return rol == null ? 0 : Integer.parseInt(rol);
    }

    public static int getProyecto() {
        String proyecto = dato("id_proyecto", getUsuario());
        return proyecto == null ? 0 : Integer.parseInt(proyecto);
    }

    public static String getSerie() {
        return dato("serie", getUsuario());
    }

    /**
     * Returns the column of the user's row as text, or null when there is no such row or the value
     * is NULL; getRol and getProyecto parse that text back to int.
     */
    private static String dato(String columna, int idUsuario) {
        Cursor cursor = conn.rawQuery("SELECT " + columna + " FROM seg_usuario WHERE id_usuario = ?", new String[]{String.valueOf(idUsuario)});
        String res = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return res;
    }

    /**
     * Usuarios del proyecto, por id: todos con 0, o los compañeros de ese usuario.
     */
    public static Map<Integer, String> partners(int idUsuario) {
        Map<Integer, String> res = new LinkedHashMap<>();
        // The project comes from the session user, not from idUsuario; each value reads as login,
        // a dash, then name and surname.
        Cursor cursor = conn.rawQuery("SELECT id_usuario, login, nombre, paterno FROM seg_usuario WHERE id_proyecto = ? AND id_usuario <> ? ORDER BY login",
                new String[]{String.valueOf(getProyecto()), String.valueOf(idUsuario)});
        while (cursor.moveToNext()) {
            res.put(cursor.getInt(0), cursor.getString(1) + " - " + cursor.getString(2) + " " + cursor.getString(3));
        }
        cursor.close();
        return res;
    }

    public Integer get_id_usuario() {
        return filaActual.getInt(filaActual.getColumnIndex("id_usuario"));
    }

    public String get_login() {
        return filaActual.getString(filaActual.getColumnIndex("login"));
    }

    public String get_nombre() {
        return filaActual.getString(filaActual.getColumnIndex("nombre"));
    }

    public String get_paterno() {
        return filaActual.getString(filaActual.getColumnIndex("paterno"));
    }
}
