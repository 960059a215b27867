/*
 * Adds the runtime permission check and a family of background jobs to the screens: download,
 * login check, restore, upload, APK and map download, and logout. All the jobs share one AsyncTask
 * template. Each job shows a non-cancellable spinner in onPreExecute and runs hacer off the main
 * thread, turning any exception into its message. Back on the main thread it compares the result
 * with "Ok" to choose exito or fallo. The default outcomes act on the method names stored in
 * successMethod, errorMethod or finalMethod, so callers set those fields before executing a job.
 * onPostExecute always restores orientation, pairing with bloquearOrientacion.
 */
package bo.gob.ine.sice.eh2016.herramientas;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;

import bo.gob.ine.sice.eh2016.R;
import bo.gob.ine.sice.eh2016.entidades.DataBase;
import bo.gob.ine.sice.eh2016.entidades.Usuario;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Permisos y tareas de red de las pantallas. Al terminar, cada tarea llama por su nombre a
 * successMethod (o a finalMethod), o muestra el error con errorMethod.
 */
public class ActionBarActivityProcess extends ActionBarActivityNavigator {
    /**
     * Name handed to invocar by the default exito; it must be set before a job whose success uses
     * it is executed.
     */
    protected String successMethod;
    /**
     * Name handed to errorMessage together with the failure text by the default fallo.
     */
    protected String errorMethod;
    /**
     * Invoked by DownloadHttpText after it stores its text, on success and on failure alike.
     */
    protected String finalMethod;
    /**
     * Starts as "" and is overwritten by each finished DownloadHttpText, with "" again when that
     * download fails.
     */
    protected String downloadedReport = "";
    protected int idUpm;

    /**
     * Los permisos peligrosos que usa la aplicación, según la versión de Android.
     */
    private String[] permisos() {
        ArrayList<String> permisos = new ArrayList<>();
        permisos.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        permisos.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        permisos.add(android.Manifest.permission.READ_PHONE_STATE);
        permisos.add(android.Manifest.permission.CAMERA);
        // Storage permissions are requested only below Android 13 (TIRAMISU), and
        // BLUETOOTH_CONNECT only from Android 12 (S), where it is a runtime permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permisos.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            permisos.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permisos.add(android.Manifest.permission.BLUETOOTH_CONNECT);
        }
        return permisos.toArray(new String[0]);
    }

    public boolean checkPermission() {
        // Before Android 6 (M), permissions are granted at install time, so there is nothing to
        // check at runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // The check stops at the first permission that is not granted, so true means every entry
        // of permisos() is granted on this version.
        for (String permiso : permisos()) {
            if (checkSelfPermission(permiso) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions() {
        // The user's answer comes back to the activity's permission callback tagged with request
        // code 1.
        requestPermissions(permisos(), 1);
    }

    /**
     * Fija la orientación mientras corre una tarea, para que la pantalla no se vuelva a crear.
     */
    public void bloquearOrientacion() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public void desbloquearOrientacion() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Tarea de red con su diálogo de progreso: hacer() devuelve "Ok" o el mensaje del error; con
     * "Ok" sigue exito() (por defecto, successMethod), si no fallo() (el error, con errorMethod).
     */
    protected abstract class Tarea<P> extends AsyncTask<P, Void, String> {
        private final String mensaje;
        private ProgressDialog dialog;

        protected Tarea(String mensaje) {
            this.mensaje = mensaje;
        }

        /**
         * Runs on the background thread; "Ok" means success, and any other string is shown as the
         * error text, which fallo renders as HTML.
         */
        protected abstract String hacer(P param) throws Exception;

        protected void exito() {
            invocar(successMethod);
        }

        protected void fallo(String result) {
            errorMessage(errorMethod, "Error!", Html.fromHtml(result));
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(ActionBarActivityProcess.this);
            dialog.setMessage(mensaje);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancellable, so the user cannot dismiss it while the job runs; onPostExecute
            // closes it.
            dialog.setCancelable(false);
            dialog.setTitle(getString(R.string.app_name));
            dialog.show();
        }

        @Override
        protected String doInBackground(P... params) {
            try {
                // Only the first argument reaches hacer; jobs that need more arguments read them
                // in their own doInBackground override, as Autenticar and Upload do.
                return hacer(params[0]);
            } catch (Exception e) {
                // Some exceptions have no message, so toString gives at least the class name; for
                // example, a bare NullPointerException yields "java.lang.NullPointerException".
                return e.getMessage() == null ? e.toString() : e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // dismiss can throw if the dialog's window is no longer attached; that is caught
                // so that orientation and the outcome below still run.
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            desbloquearOrientacion();
            // The match is exact and case-sensitive: "OK" or "Ok " counts as an error message.
            if (result.equals("Ok")) {
                exito();
            } else {
                fallo(result);
            }
        }
    }

    /**
     * GET de un texto UTF-8, con sus líneas separadas por "\n".
     */
    private static String descargarTexto(URL url) throws IOException {
        HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
        try {
            return leerTexto(conexion.getInputStream());
        } finally {
            conexion.disconnect();
        }
    }

    private static String leerTexto(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringBuilder texto = new StringBuilder();
        String linea;
        // readLine drops line terminators, and "\n" goes only between lines, so "a\r\nb\n" comes
        // back as "a\nb" with no trailing newline.
        while ((linea = reader.readLine()) != null) {
            texto.append(texto.length() > 0 ? "\n" : "").append(linea);
        }
        reader.close();
        return texto.toString();
    }

    private static void copiar(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int leidos;
        // Only the bytes actually read are written, so a short last chunk is copied as is; neither
        // stream is closed here, so callers close both.
        while ((leidos = in.read(buffer)) != -1) {
            out.write(buffer, 0, leidos);
        }
    }

    /**
     * GET de un archivo, guardado en destino.
     */
    private static void descargarArchivo(URL url, File destino) throws IOException {
        // Creates any missing folders of the destination path before writing.
        destino.getParentFile().mkdirs();
        HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
        try {
            InputStream in = conexion.getInputStream();
            // The output file is opened only after getInputStream succeeded, and HttpURLConnection
            // throws there on an HTTP error status, so a failed request leaves any existing
            // destination file untouched.
            OutputStream out = new FileOutputStream(destino);
            copiar(in, out);
            out.close();
            in.close();
        } finally {
            conexion.disconnect();
        }
    }

    /**
     * Descarga un archivo de datos y lo aplica a la base.
     */
    public class DownloadFile extends Tarea<URL> {
        public DownloadFile() {
            super("Descargando datos...");
        }

        @Override
        protected String hacer(URL url) throws Exception {
            String texto = descargarTexto(url);
            // A blank or whitespace-only body is reported as an error without touching the
            // database.
            if (texto.trim().equals("")) {
                return "No se encontraron datos";
            }
            DataBase.aplicar(texto);
            return "Ok";
        }
    }

    /**
     * Verifica el usuario y la clave con los datos del dispositivo; sin datos ofrece descargarlos (abcd).
     */
    public class Autenticar extends Tarea<String> {
        private boolean hayDatos;
        private String clave;

        public Autenticar() {
            super("Verificando usuario...");
        }

        @Override
        protected String doInBackground(String... params) {
            // Expects execute(login, clave): the password is kept before super.doInBackground
            // passes only the login to hacer.
            clave = params[1];
            return super.doInBackground(params);
        }

        @Override
        protected String hacer(String login) {
            Usuario usuario = new Usuario();
            // hayDatos keeps abrir's result for a condition true for every row; when it is false
            // the credentials are not checked and the result is "Ok".
            hayDatos = usuario.abrir("1 = 1", null);
            usuario.free();
            return hayDatos ? Usuario.autenticar(login, clave) : "Ok";
        }

        @Override
        protected void exito() {
            // Replaces successMethod with a fixed choice: "success2" when stored users exist,
            // "abcd" otherwise.
            invocar(hayDatos ? "success2" : "abcd");
        }
    }

    /**
     * Reemplaza la base por la del archivo elegido (un zip con la base, o la base sola).
     */
    public class RestoreBackup extends Tarea<Intent> {
        public RestoreBackup() {
            super("Restaurando la base...");
        }

        @Override
        protected String hacer(Intent intent) throws Exception {
            // Buffered so the first bytes can be peeked and then read again through mark/reset.
            InputStream in = new BufferedInputStream(getContentResolver().openInputStream(intent.getData()));
            // Reading at most 4 bytes and then calling reset rewinds the stream, so the zip reader
            // or the raw copy sees the file from its first byte.
            in.mark(4);
            byte[] firma = new byte[4];
            int leidos = in.read(firma);
            in.reset();
            // "PK" followed by bytes 3 and 4 is the zip local-header signature; anything else,
            // including a file shorter than 4 bytes, is copied as a raw database file.
            if (leidos == 4 && firma[0] == 'P' && firma[1] == 'K' && firma[2] == 3 && firma[3] == 4) {
                ZipInputStream zip = new ZipInputStream(in);
                ZipEntry entrada = zip.getNextEntry();
                // Skips entries until one whose name contains "sice_ipc"; the zip stream is then
                // positioned at that entry's data, which copiar reads below.
                while (entrada != null && !entrada.getName().contains("sice_ipc")) {
                    entrada = zip.getNextEntry();
                }
                if (entrada == null) {
                    zip.close();
                    return "El archivo no contiene la base.";
                }
                in = zip;
            }
            // The database is closed before its file is overwritten and reopened in finally, so it
            // is open again even if the copy throws.
            DataBase.cerrar();
            try {
                OutputStream out = new FileOutputStream(DataBase.getFilePathDB());
                copiar(in, out);
                out.close();
            } finally {
                DataBase.abrir();
            }
            in.close();
            return "Ok";
        }
    }

    /**
     * Sube un archivo (multipart/form-data, campo "archivo"); el servidor responde "Ok" o el error.
     */
    public class Upload extends Tarea<String> {
        private String url;

        public Upload() {
            super("Consolidando...");
        }

        @Override
        protected String doInBackground(String... params) {
            // Expects execute(ruta, url): the file path goes to hacer and the upload URL is read
            // here.
            url = params[1];
            return super.doInBackground(params);
        }

        @Override
        protected String hacer(String ruta) throws Exception {
            File archivo = new File(ruta);
            // The current time in the boundary makes it unlikely to appear inside the file bytes.
            String limite = "----sice" + System.currentTimeMillis();
            HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
            conexion.setDoOutput(true);
            conexion.setRequestMethod("POST");
            conexion.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + limite);
            OutputStream out = conexion.getOutputStream();
            // A single part: header lines, a blank line, then the raw file bytes; the closing
            // boundary ends with "--" to close the body.
            out.write(("--" + limite + "\r\nContent-Disposition: form-data; name=\"archivo\"; filename=\"" + archivo.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(archivo);
            copiar(in, out);
            in.close();
            out.write(("\r\n--" + limite + "--\r\n").getBytes("UTF-8"));
            out.close();
            // The trimmed response body becomes the job result, so the server's text alone decides
            // between the confirmation and the error dialog.
            String respuesta = leerTexto(conexion.getInputStream()).trim();
            conexion.disconnect();
            return respuesta;
        }

        @Override
        protected void exito() {
            // Instead of invoking successMethod directly, this passes it to exitoMessage together
            // with a confirmation text.
            exitoMessage(successMethod, "INE", Html.fromHtml("Los datos se consolidaron correctamente."));
        }
    }

    /**
     * Descarga la aplicación a Parametros.DIR_APK y abre su instalación.
     */
    public class DownloadApk extends Tarea<URL> {
        private File apk;

        public DownloadApk() {
            super("Descargando la aplicación...");
        }

        @Override
        protected String hacer(URL url) throws Exception {
            apk = new File(Parametros.DIR_APK, new File(url.getPath()).getName());
            descargarArchivo(url, apk);
            return "Ok";
        }

        @Override
        protected void exito() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            // NEW_TASK lets the package installer screen start as its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Descarga el mapa a Parametros.DIR_MAP/bolivia.map.
     */
    public class DownloadMap extends Tarea<String> {
        public DownloadMap() {
            super("Descargando el mapa...");
        }

        @Override
        protected String hacer(String url) throws Exception {
            descargarArchivo(new URL(url), new File(Parametros.DIR_MAP, "bolivia.map"));
            return "Ok";
        }

        @Override
        protected void exito() {
            // A null method name is passed, so nothing is named to run after the message.
            exitoMessage(null, "INE", Html.fromHtml("El mapa se descargó correctamente."));
        }
    }

    /**
     * Cierra la sesión en el servidor y en el dispositivo, y sale.
     */
    public class CerrarSesion extends Tarea<URL> {
        public CerrarSesion() {
            super("Cerrando sesión...");
        }

        @Override
        protected String hacer(URL url) throws Exception {
            // The response body is read and discarded; only a successful request matters.
            descargarTexto(url);
            return "Ok";
        }

        @Override
        protected void exito() {
            // The local session ends only after the server request succeeded; on failure the error
            // is shown and the screen stays open.
            Usuario.cerrarSesion();
            finish();
        }
    }

    /**
     * Descarga un texto a downloadedReport ("" si falla) y llama a finalMethod.
     */
    public class DownloadHttpText extends Tarea<String> {
        /**
         * Carries the body from the background thread to exito on the main thread; it stays "" if
         * hacer throws.
         */
        private String texto = "";

        public DownloadHttpText() {
            super("Descargando...");
        }

        @Override
        protected String hacer(String url) throws Exception {
            texto = descargarTexto(new URL(url));
            return "Ok";
        }

        @Override
        protected void exito() {
            downloadedReport = texto;
            invocar(finalMethod);
        }

        /**
         * No error dialog is shown; finalMethod runs whether or not the download worked.
         */
        @Override
        protected void fallo(String result) {
            // Sin texto descargado, downloadedReport queda vacío.
            exito();
        }
    }
}
