/*
 * Shows the signed-in user's workload list (from Upm.obtenerListado) as a searchable ListView and
 * hides menu actions the user's role has no permission for. Menu items and confirmation dialogs
 * start the download, upload, restore, backup and logout flows, mostly through task classes such
 * as DownloadFile and Upload, run after bloquearOrientacion. Dialogs are given string tags that
 * match method names in this class (cerrar_sesion, action_apk, consolida, cargarListado), and
 * successMethod/errorMethod are set before a task to name what follows it. The list is rebuilt on
 * resume and after downloads, replacing valores and adapter each time. InsertaDatosAnteriores
 * copies previous-round informants and answers into current assignments that have none yet.
 */
package bo.gob.ine.sice.eh2016;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import bo.gob.ine.sice.eh2016.adaptadores.AdapterEvents;
import bo.gob.ine.sice.eh2016.adaptadores.MainAdapter;
import bo.gob.ine.sice.eh2016.entidades.Asignacion;
import bo.gob.ine.sice.eh2016.entidades.DataBase;
import bo.gob.ine.sice.eh2016.entidades.Encuesta;
import bo.gob.ine.sice.eh2016.entidades.EncuestaAnterior;
import bo.gob.ine.sice.eh2016.entidades.Estado;
import bo.gob.ine.sice.eh2016.entidades.Flujo;
import bo.gob.ine.sice.eh2016.entidades.IdEncuesta;
import bo.gob.ine.sice.eh2016.entidades.IdInformante;
import bo.gob.ine.sice.eh2016.entidades.Informante;
import bo.gob.ine.sice.eh2016.entidades.InformanteAnterior;
import bo.gob.ine.sice.eh2016.entidades.Pregunta;
import bo.gob.ine.sice.eh2016.entidades.Proyecto;
import bo.gob.ine.sice.eh2016.entidades.Regla;
import bo.gob.ine.sice.eh2016.entidades.RolPermiso;
import bo.gob.ine.sice.eh2016.entidades.Upm;
import bo.gob.ine.sice.eh2016.entidades.Usuario;
import bo.gob.ine.sice.eh2016.herramientas.ActionBarActivityProcess;
import bo.gob.ine.sice.eh2016.herramientas.Movil;
import bo.gob.ine.sice.eh2016.herramientas.Parametros;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives row taps and long presses from MainAdapter through AdapterEvents, identified only by
 * adapter position.
 */
public class MainActivity extends ActionBarActivityProcess implements AdapterEvents {

    /**
     * Full unfiltered listing; the search listener hands it back to the adapter before each filter
     * so every query filters the whole list rather than the previous result.
     */
    private ArrayList<Map<String, Object>> valores = new ArrayList<Map<String, Object>>();
    /**
     * Static handle to the latest instance, overwritten on every onCreate; the GPS timer task uses
     * it to reach the UI thread.
     */
    public static Activity self;
    /**
     * Time of the last back press in milliseconds; static, and zero at start, so the first press
     * always only shows the toast.
     */
    private static long back_pressed;
    private MainAdapter adapter;
    private SearchView searchView;

    private ListView list;
    /**
     * Used both as the action bar title and as the text passed to the about dialog.
     */
    private String proyectoNombre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        self = this;
        setContentView(R.layout.activity_main);

        // Falls back to a fixed title when the user's project cannot be opened, so the bar always
        // has a title.
        Proyecto proyecto = new Proyecto();
        if(proyecto.abrir(Usuario.getProyecto()))
        {
            proyectoNombre = proyecto.get_nombre();
            getSupportActionBar().setTitle("  " + proyectoNombre);
        }
        else
        {
            proyectoNombre = "INE - SICE";
            getSupportActionBar().setTitle("  " + proyectoNombre);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_activity);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        list = (ListView) findViewById(R.id.list_view);

        // Without permissions, inicializa is deferred until onRequestPermissionsResult sees
        // request code 1 granted.
        if (checkPermission()) {
            inicializa();
        } else {
            requestPermissions();
        }
        // Registered regardless of permissions so long presses open the context menu once the list
        // is filled later.
        registerForContextMenu(list);
    }

    /**
     * Starts GPS if needed, optionally schedules a one-time GPS check, then fills the list; runs
     * from onCreate or after permissions are granted.
     */
    public void inicializa() {

        if (!Movil.isActiveGps()) {
            Movil.initGPS();
        }
        if (Parametros.FORZAR_ACTIVACION_GPS) {
            // A one-shot Timer fires after 500 ms on its own thread; the dialog is posted through
            // runOnUiThread because views may only be touched on the UI thread, and timer.cancel
            // ends the timer thread after that single run whether or not GPS was found.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (!Movil.isActiveGps()) {
                        self.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                informationMessage("activaGPS", "Sin GPS", Html.fromHtml("No se detecto ningun proveedor de GPS. Conéctese a una red móvil o active el sensor de GPS."), Parametros.FONT_OBS);
                            }
                        });
                    }
                    timer.cancel();
                }
            };
            timer.schedule(task, 500L);
        }

        list = (ListView) findViewById(R.id.list_view);

         cargarListado();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty grantResults array means the request was cancelled; checkPermission is
                // re-run instead of reading individual results.
                if (grantResults.length > 0 && checkPermission()) {
                    inicializa();
                } else {
                    // The "finish" tag matches finish, so the dialog's tag points at closing the
                    // screen when permissions were refused.
                    informationMessage("finish", "Sin permisos!", Html.fromHtml("Dirijase al Administrador de aplicaciones para " +
                            "otorgarle los permisos a la aplicación"), Parametros.FONT_OBS);
                }
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem searchItem = menu.findItem(R.id.search_item);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(this.getString(R.string.search_view_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Filtering already happens on each text change, so submitting only drops focus
                // from the search field.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String searchText) {
                // adapter is assigned in cargarListado; this listener relies on the list having
                // been loaded at least once before typing.
                adapter.refreshData(valores);
                adapter.getFilter().filter(searchText);
                return true;
            }
        });

        final MenuItem referencialMenu = menu.findItem(R.id.action_referencial);
        final View referencialMenuView = referencialMenu.getActionView();
        // The menu is inflated fresh each time, so invalidateOptionsMenu (called from
        // cargarListado and success) re-applies role permissions to all items.
        cargarMenuItems(menu);
        return true;
    }

    /**
     * Each of the five permission keys hides exactly one menu item; items are only hidden here, so
     * visibility otherwise comes from menu_main.
     */
    public void cargarMenuItems(Menu menu) {
        if (!RolPermiso.tienePermiso(Usuario.getRol(), "observacion")) {
            MenuItem item = menu.findItem(R.id.action_observacion);
            item.setVisible(false);
        }

        if (!RolPermiso.tienePermiso(Usuario.getRol(), "consolidar")) {
            MenuItem item = menu.findItem(R.id.action_upload);
            item.setVisible(false);
        }

        if (!RolPermiso.tienePermiso(Usuario.getRol(), "restaurar")) {
            MenuItem item = menu.findItem(R.id.action_restaurar);
            item.setVisible(false);
        }

        if (!RolPermiso.tienePermiso(Usuario.getRol(), "backup")) {
            MenuItem item = menu.findItem(R.id.action_backup);
            item.setVisible(false);
        }

        if (!RolPermiso.tienePermiso(Usuario.getRol(), "mapa")) {
            MenuItem item = menu.findItem(R.id.action_mapa);
            item.setVisible(false);
        }
    }

    @Override
    protected void onResume() {
        // Reloads the list every time the screen returns to the foreground, so changes made in
        // other screens show up.
        cargarListado();
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean bandera = true;

        switch (id) {

            case R.id.action_cerrar:
                // Closing needs network; with no login the session ends locally after an
                // unlabelled backup, otherwise confirmation leads to cerrar_sesion, which uploads
                // before logging out.
                if (Movil.isNetworkAvailable()) {
                    if (Usuario.getLogin() == null) {
                        DataBase.backup("");
                        Usuario.cerrarSesion();
                        finish();
                    } else {
                        decisionMessage("cerrar_sesion", null, "CERRAR SESIÓN", Html.fromHtml("<b><font color = 'blue'>¿Esta seguro de cerrar su sesión?</font></b>"));
                    }
                } else {
                    errorMessage(null, "Error!", Html.fromHtml("No tiene conexión a Internet"));
                }
                break;
            case R.id.action_observacion:
                irObservacion();
                break;
            case R.id.action_referencial:
                informationMessage(null, "Precios Referenciales", Html.fromHtml("Precios Referenciales Action"), Parametros.FONT_OBS);
                break;
            case R.id.action_asignacion:
                download_asignacion();
                break;
            case R.id.action_preguntas:
                try {
                    bloquearOrientacion();
                    // Names the success method below, which refreshes flow, question and rule data
                    // after the questionnaire download.
                    successMethod = "success";
                    new DownloadFile().execute(new URL("https://survey.example/sice_ipc/index.php/c_export/boleta?serie=" + Usuario.getSerie() + "&version=6.2"));
                } catch (Exception exp) {
                    errorMessage("finish", "Error!", Html.fromHtml(exp.getMessage()));
                }
                break;
            case R.id.action_apk:
                decisionMessage("action_apk", null, "ACTUALIZAR", Html.fromHtml("¿Desea actualizar la aplicación?"));
                break;
            case R.id.action_mapa:
                // Whether bolivia.map exists only changes the prompt; both answers lead to
                // action_mapa.
                File archivoMapa = new File(Parametros.DIR_MAP, "bolivia.map");
                if (archivoMapa.exists()) {
                    decisionMessage("action_mapa", null, "Información", Html.fromHtml("Usted ya tiene el mapa. ¿Desea volverlo a descargar?"));
                } else {
                    decisionMessage("action_mapa", null, "Información", Html.fromHtml("Usted no tiene el mapa ¿Descargar mapa para Geolocalización?"));
                }
                break;
            case R.id.action_restaurar:
                // The typed code ends up in the inherited observation field, which
                // action_restaurar compares against the unlock code.
                observationMessage("action_restaurar", "RESTAURAR DATOS", Html.fromHtml("Para restaurar los últimos datos que consolidó, introduzca el código de permiso."), "");
                break;
            case R.id.action_backup:
                // The backup is labelled with the total informant count; a null path means it
                // could not be written.
                String ruta = DataBase.backup(String.valueOf(Informante.conteoTotal()));
                if (ruta == null)
                    errorMessage(null, "Error!", Html.fromHtml("No se pudo generar la copia de seguridad."));
                else
                    exitoMessage(null, "INE", Html.fromHtml("La copia de seguridad se guardó correctamente en:\n" + Parametros.DIR_BAK));
                break;
            case R.id.action_upload:
                // Fills id_upm and id_usuario on informants before the upload prompt;
                // successMethod and errorMethod are reset here, whereas cerrar_sesion sets
                // successMethod to logout before the same consolida path.
                executeQuery();
                successMethod = null;
                errorMethod = null;
                decisionMessage("consolida", null, "¿Consolidar?", Html.fromHtml("Se subirán los datos"));
                break;
            case R.id.action_ajustes:
                irConfiguracion();
                break;
            case R.id.action_about:
                aboutMessage(proyectoNombre);
                break;
            default:
                bandera = super.onOptionsItemSelected(item);
                break;
        }

        return bandera;
    }

    public void executeQuery() {
        Informante.completarIdUpm();
        Informante.completarIdUsuario();
    }

    /**
     * Replaces both valores and the adapter with a fresh query; on failure the previous adapter
     * stays on screen and an error dialog is shown.
     */
    public void cargarListado() {

        try {
            valores = Upm.obtenerListado(Usuario.getProyecto(), Usuario.getUsuario());
            adapter = new MainAdapter(this, valores);
            list.setAdapter(adapter);
            // Rebuilds the options menu so permission-based visibility follows the current user.
            invalidateOptionsMenu();
        } catch (Exception exp) {
            exp.printStackTrace();
            errorMessage(null, "Error!", Html.fromHtml("No se pudo cargar el listado."));
        }
    }

    /**
     * The backup file is both the local safety copy and the upload payload, so no upload starts
     * when it cannot be created.
     */
    public void consolida() {

        String ruta = DataBase.backup(String.valueOf(Informante.conteoTotal()));
        if (ruta == null)
            errorMessage(null, "Error!", Html.fromHtml("No se pudo generar la copia de seguridad."));
        else {

            try {
                bloquearOrientacion();
                new Upload().execute(ruta, "https://survey.example/sice_ipc/index.php/c_sqlite/zip");
            } catch (Exception exp) {
                errorMessage("finish", "Error!", Html.fromHtml(exp.getMessage()));
            }
        }
    }

    /**
     * Runs after the questionnaire download; updates Flujo, Pregunta and Regla in that order, then
     * rebuilds the menu.
     */
    public void success() {
        Flujo flujo = new Flujo();
        flujo.updateRegla();

        Pregunta pregunta = new Pregunta();
        pregunta.updateRegla();

        Regla regla = new Regla();
        regla.updateRegla();

        invalidateOptionsMenu();
    }

    /**
     * The dialog's tag names this same method; it only shows when no GPS provider is active.
     */
    public void activaGPS(){
        if (!Movil.isActiveGps()) {
            informationMessage("activaGPS", "Sin GPS", Html.fromHtml("No se detecto ningun proveedor de GPS. Conéctese a una red móvil o active el sensor de GPS."), Parametros.FONT_OBS);
        }
    }

    public void enableGPS() {
        Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(i);
    }


    @Override
    public void onItemClick(int mPosition) {

        try {
            Map<String, Object> val = (Map<String, Object>) adapter.getItem(mPosition);

            if (Integer.parseInt(val.get("activo").toString()) == 1) {

                irInformante((Integer) val.get("id_asignacion"), (Integer) val.get("id_upm"), 1, new IdInformante(0,0));

            } else {
                toastMessage("Carga de trabajo inactiva", null);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        getMenuInflater().inflate(R.menu.menu_contextual_principal, menu);
        menu.setHeaderTitle("Opciones");

        if (!RolPermiso.tienePermiso(Usuario.getRol(), "eliminar_establecimientos")) {
            menu.findItem(R.id.action_eliminar).setVisible(false);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean bandera = true;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Position comes from the long-pressed row and is read from the adapter, which may be
        // showing a filtered subset.
        Map<String, Object> values = (Map<String, Object>) adapter.getItem(info.position);

        switch (item.getItemId()) {
            case R.id.action_eliminar:

                // Kept in the inherited id field because action_eliminar, reached from the dialog
                // tag, takes no arguments.
                id = Integer.parseInt(values.get("id_asignacion").toString());

                decisionMessage("action_eliminar", null, "CONFIRMAR", Html.fromHtml("¿Desea eliminar todos los establecimientos?"));
                break;

            default:
                bandera = false;
        }

        return bandera;
    }

    /**
     * Deletes every establishment of the stored assignment; the dialog tag cargarListado matches
     * the list reload.
     */
    public void action_eliminar() {
        Asignacion.eliminarEstablecimientos(id);

        informationMessage("cargarListado", "Información", Html.fromHtml("Se eliminaron todos los establecimientos"), Parametros.FONT_OBS);
    }

    /**
     * Returns the on-screen row when visible, else a view built by the adapter; e.g. first visible
     * 10 with 5 children gives last 14, so pos 12 is child 2 and pos 20 is built fresh with no
     * recycled view.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        View view;
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            view = listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            view = listView.getChildAt(childIndex);
        }
        return view;
    }

    @Override
    public void onLongItemClick(int mPosition) {
        // Context menus are opened from a view, so the adapter position from the long press is
        // turned into one first.
        openContextMenu(getViewByPosition(mPosition, list));
    }

    @Override
    public void onBackPressed() {
        // Exits only if the previous press was under 2000 ms ago; e.g. a press at 1000 ms then
        // another at 2500 ms gives 3000 > 2500, so the screen closes.
        if (back_pressed + 2000 > System.currentTimeMillis()){

            finish();

            super.onBackPressed();
        }
        else{
            Toast.makeText(getBaseContext(),"Presione de nuevo para salir!",Toast.LENGTH_SHORT).show();
            back_pressed = System.currentTimeMillis();
        }
    }

    /**
     * Hides the soft keyboard for the window of the currently focused view.
     */
    private void hideKeyboard(){
        Context context = getApplicationContext();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Compares the code typed into the observation dialog with the project's unlock code; on a
     * match the restore download runs and then cargarListado reloads the list.
     */
    public void action_restaurar() {
            String codigoDesbloqueo = observation;
            if (codigoDesbloqueo.equals(Proyecto.getCodigoDesbloqueo())) {
                try {
                    bloquearOrientacion();
                    successMethod = "cargarListado";
                    new DownloadFile().execute(new URL("https://survey.example/sice_ipc/index.php/c_export/restaurar?serie=" + Usuario.getSerie() + "&version=6.2"));
                } catch (Exception exp) {
                    errorMessage("finish", "Error!", Html.fromHtml(exp.getMessage()));
                }
            } else {
                errorMessage(null, "Error", Html.fromHtml("Código incorrecto"));
            }
    }

    /**
     * Downloads the application package through DownloadApk after locking orientation.
     */
    public void action_apk() {
        try {
            bloquearOrientacion();
            new DownloadApk().execute(new URL("https://survey.example/sice_ipc/apk/ipc2017.apk"));
        } catch (Exception exp) {
            errorMessage("finish", "Error!", Html.fromHtml(exp.getMessage()));
        }
    }

    /**
     * Unlike the other downloads, DownloadMap receives the address as a plain String rather than a
     * URL.
     */
    public void action_mapa() {
        try {

            bloquearOrientacion();
            new DownloadMap().execute("https://survey.example/sice_ipc/apk/bolivia.map");
        } catch (Exception exp) {
            errorMessage("finish", "Error!", Html.fromHtml(exp.getMessage()));
        }
    }

    /**
     * After the assignment download, cargarListado is named as the follow-up so new workloads
     * appear.
     */
    public void download_asignacion() {
        try {
            bloquearOrientacion();
            successMethod = "cargarListado";
            new DownloadFile().execute(new URL("https://survey.example/sice_ipc/index.php/c_export/asignacion2?serie=" + Usuario.getSerie() + "&version=6.2"));
        } catch (Exception exp) {
            errorMessage("finish", "Error!", Html.fromHtml(exp.getMessage()));
        }
    }

    /**
     * Names logout as the follow-up and clears the other callbacks before consolida runs the
     * backup and upload.
     */
    public void cerrar_sesion() {

        successMethod = "logout";
        errorMethod = null;
        finalMethod = null;
        consolida();
    }

    /**
     * The user's login is sent as a query parameter to the close-session endpoint.
     */
    public void logout() {
        try {
            new CerrarSesion().execute(new URL("https://survey.example/sice_ipc/index.php/c_export/cerrar_sesion?usr=" + Usuario.getLogin()));
        } catch (MalformedURLException ex) {
            errorMessage("finish", "Error!", Html.fromHtml(ex.getMessage()));
        }
    }

    public BitmapDrawable writeOnDrawable(int drawableId, String text){

        // Decoded resources are immutable, so a mutable ARGB_8888 copy is made for the Canvas to
        // draw on.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        Canvas canvas = new Canvas(bm);

        // Text is centred right of the bitmap's midpoint; e.g. width 300 gives xPos 150 plus
        // xExceed 50, so the text centre lands at x 200.
        int xPos = (canvas.getWidth() / 2);
        int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));

        int xExceed = (canvas.getWidth() / 6);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(50);
        paint.setColor(Color.WHITE);

        canvas.drawText(text, xPos + xExceed, yPos, paint);
        return new BitmapDrawable(getResources(), bm);
    }


    /**
     * Starts the background copy of previous-round establishments; results are reported in
     * onPostExecute.
     */
    public void cargar_establecimientos_anteriores(){
        InsertaDatosAnteriores insertaDatosAnteriores = new InsertaDatosAnteriores();
        insertaDatosAnteriores.execute();
    }

    /**
     * cargaActualizada collects ",<br>code" per workload filled; e.g. codes A and B give
     * ",<br>A,<br>B", and substring(1) in onPostExecute drops the leading comma.
     */
    public class InsertaDatosAnteriores extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        String cargaActualizada = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(MainActivity.this);
            dialog.setMessage("Recuperando Establecimientos/Productos...");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setTitle(getString(R.string.app_name));
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String Result = "";
            try {

                // Reads the same workload list the screen shows, but off the UI thread.
                ArrayList<Map<String, Object>> carga = Upm.obtenerListado(Usuario.getProyecto(), Usuario.getUsuario());
                for (Map<String, Object> cg : carga) {

                    int idUpm = Integer.parseInt(cg.get("id_upm").toString());
                    IdInformante idPadre = new IdInformante(0, 0);

                    // Workloads that already hold previous establishments are skipped, so running
                    // this again does not copy them twice.
                    if(!Asignacion.tieneEstablecimientosAnteriores(Asignacion.getAsignacion(idUpm, Usuario.getUsuario()))){

                        cargaActualizada += ",<br>" + cg.get("codigo");

                        // Previous level-1 informants of this UPM, in their recorded order.
                        ArrayList<Map<String, Object>> informanteAnterior = new InformanteAnterior().obtenerListado("id_upm = " + idUpm + " AND id_nivel = 1", "orden");
                        int contador = 0;
                        for (Map<String, Object> values : informanteAnterior){

                            // The previous key is stored on the new informant as
                            // id_informante_anterior to link the two rounds.
                            IdInformante idInformante = new IdInformante((Integer)values.get("id_asignacion"), (Integer)values.get("correlativo"));

                            Integer id_asignacion = Asignacion.getAsignacion(idUpm, Usuario.getUsuario());
                            // The new key starts with correlativo 0; the key returned by guardar,
                            // not this one, is used for the copied answers and children.
                            Integer correlativo = 0;

                            Informante informante = new Informante();
                            if(informante.nuevo()) {
                                informante.set_id_informante(new IdInformante(id_asignacion, correlativo));
                                if (idPadre.correlativo > 0) {
                                    informante.set_id_informante_padre(idPadre);
                                }
                                informante.set_id_nivel(1);
                                String codigo = (String) values.get("codigo");
                                informante.set_codigo(codigo);
                                informante.set_descripcion((String) values.get("descripcion"));
                                informante.set_usucre(Usuario.getLogin());
                                informante.set_id_usuario(Usuario.getUsuario());
                                informante.set_id_informante_anterior(idInformante);
                                informante.set_codigo_anterior((String) values.get("codigo"));
                                informante.set_id_upm(idUpm);
                                // contador restarts at 1 for each workload, so new informants get
                                // orden 1, 2, 3 following the previous order.
                                contador++;
                                informante.set_orden(contador);
                                IdInformante idInformanteNuevo = informante.guardar();

                                // Previous answers for this informant are copied under the new key
                                // with the fourth IdEncuesta field set to 1 and state ELABORADO;
                                // one Encuesta object is reused for every row.
                                ArrayList<Map<String, Object>> encuestaAnterior = new EncuestaAnterior().obtenerListado("id_asignacion = " + values.get("id_asignacion") + " AND correlativo = " + values.get("correlativo"), "id_last");
                                Encuesta encuesta = new Encuesta();

                                for (Map<String, Object> enc_encuesta : encuestaAnterior) {
                                    if (encuesta.nuevo()) {
                                        encuesta.set_id_encuesta(new IdEncuesta(idInformanteNuevo.id_asignacion, idInformanteNuevo.correlativo, (Integer) enc_encuesta.get("id_pregunta"), 1));
                                        encuesta.set_id_respuesta((Integer) enc_encuesta.get("id_respuesta"));
                                        encuesta.set_codigo_respuesta((String) enc_encuesta.get("codigo_respuesta"));
                                        encuesta.set_respuesta((String) enc_encuesta.get("respuesta"));
                                        encuesta.set_observacion((String) enc_encuesta.get("observacion"));
                                        encuesta.set_usucre(Usuario.getLogin());
                                        encuesta.set_apiestado(Estado.ELABORADO);
                                        encuesta.guardar();
                                    } else {
                                        // A failed nuevo stops copying answers for this informant
                                        // only; the outer loops continue.
                                        errorMessage(null, "Error!", Html.fromHtml("No se ha podido crear la respuesta."));
                                        break;
                                    }
                                }

                                // Level-2 children of the previous informant become children of
                                // the newly saved one, each keeping its own previous key.
                                ArrayList<Map<String, Object>> informanteHijoAnterior = new InformanteAnterior().obtenerListado("id_asignacion_padre = " + values.get("id_asignacion") + " AND correlativo_padre = " + values.get("correlativo"), "correlativo_padre");
                                Informante informanteHijo = new Informante();

                                for (Map<String, Object> enc_informante_hijo : informanteHijoAnterior) {
                                    if (informanteHijo.nuevo()) {
                                        informanteHijo.set_id_informante(new IdInformante(id_asignacion, correlativo));
                                        informanteHijo.set_id_informante_padre(idInformanteNuevo);
                                        informanteHijo.set_id_nivel(2);
                                        informanteHijo.set_codigo((String) enc_informante_hijo.get("codigo"));
                                        informanteHijo.set_descripcion((String) enc_informante_hijo.get("descripcion"));
                                        informanteHijo.set_usucre(Usuario.getLogin());
                                        informanteHijo.set_id_usuario(Usuario.getUsuario());
                                        informanteHijo.set_id_informante_anterior(new IdInformante((Integer)enc_informante_hijo.get("id_asignacion"), (Integer)enc_informante_hijo.get("correlativo")));
                                        informanteHijo.set_codigo_anterior((String) enc_informante_hijo.get("codigo"));
                                        informanteHijo.set_id_upm(idUpm);
                                        IdInformante idInformanteHijoNuevo = informanteHijo.guardar(idPadre);

                                        // Children's answers are copied the same way, except those
                                        // of the one excluded question id.
                                        ArrayList<Map<String, Object>> encuestaHijoAnterior = new EncuestaAnterior().obtenerListado("id_asignacion = " + enc_informante_hijo.get("id_asignacion") + " AND correlativo = " + enc_informante_hijo.get("correlativo") + " AND id_pregunta <> 25368", "id_last");
                                        Encuesta encuestaHijo = new Encuesta();

                                        for (Map<String, Object> enc_encuesta_hijo : encuestaHijoAnterior) {
                                            if (encuestaHijo.nuevo()) {
                                                encuestaHijo.set_id_encuesta(new IdEncuesta(idInformanteHijoNuevo.id_asignacion, idInformanteHijoNuevo.correlativo, (Integer) enc_encuesta_hijo.get("id_pregunta"), 1));
                                                encuestaHijo.set_id_respuesta((Integer) enc_encuesta_hijo.get("id_respuesta"));
                                                encuestaHijo.set_codigo_respuesta((String) enc_encuesta_hijo.get("codigo_respuesta"));
                                                encuestaHijo.set_respuesta((String) enc_encuesta_hijo.get("respuesta"));
                                                encuestaHijo.set_observacion((String) enc_encuesta_hijo.get("observacion"));
                                                encuestaHijo.set_usucre(Usuario.getLogin());
                                                encuestaHijo.set_apiestado(Estado.ELABORADO);
                                                encuestaHijo.guardar();
                                            } else {
                                                errorMessage(null, "Error!", Html.fromHtml("No se ha podido crear la respuesta."));
                                                break;
                                            }
                                        }
                                    } else {
                                        errorMessage(null, "Error!", Html.fromHtml("No se ha podido crear el producto."));
                                        break;
                                    }
                                }
                            } else {
                                errorMessage(null, "Error!", Html.fromHtml("No se ha podido crear el informante."));
                            }
                        }
                    }
                }
                // Reached only when every workload was processed; any exception aborts the
                // remaining ones, while rows already saved stay in the database.
                Result = "Ok";
            } catch (Exception ex) {
                // Falls back to toString when the exception has no message so a non-null text
                // reaches the error dialog.
                Result = ex.getMessage() == null ? ex.toString() : ex.getMessage();
            }

            return Result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog tag cargarListado matches the list reload, so the inserted establishments
            // appear after the message.
            dialog.dismiss();
            if (result.equals("Ok")) {

                if(cargaActualizada.equals(""))
                    informationMessage("cargarListado", "Información", Html.fromHtml("No se insertaron Establecimientos/Productos"), Parametros.FONT_OBS);
                else
                    informationMessage("cargarListado", "Información", Html.fromHtml("Se insertaron Establecimientos/Productos en las siguientes cargas: <b>" + cargaActualizada.substring(1) + "</b>"), Parametros.FONT_OBS);

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else
                errorMessage(null, "ERROR!", Html.fromHtml(result));
        }
    }
}
