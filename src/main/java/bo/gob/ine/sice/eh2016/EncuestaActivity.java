/*
 * Runs one interview screen that shows a single survey question at a time for an informant and
 * moves through the questionnaire by its flow rules. onCreate reads the answer key from the intent
 * or from saved state, loads the informant, and dibujarPregunta builds the view for the question
 * type and fills it with any stored answer. Next (guardar) copies the view's answer into the
 * shared encuesta record and validates it; it then either saves and calls siguiente, shows an
 * error, or asks for a justification that pasarObservado finishes. anterior saves without
 * validation and steps back. siguiente and the Forward task change idEncuesta, idNivel and
 * informante in place, then either redraw here or open the informant list or summary and finish;
 * resumen, informante, observar, pasarObservado and detallePreguntaFlujo carry the names passed as
 * strings to the message helpers.
 */
package bo.gob.ine.sice.eh2016;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bo.gob.ine.sice.eh2016.entidades.Configuracion;
import bo.gob.ine.sice.eh2016.entidades.DataBase;
import bo.gob.ine.sice.eh2016.entidades.Encuesta;
import bo.gob.ine.sice.eh2016.entidades.Flujo;
import bo.gob.ine.sice.eh2016.entidades.IdEncuesta;
import bo.gob.ine.sice.eh2016.entidades.IdInformante;
import bo.gob.ine.sice.eh2016.entidades.Informante;
import bo.gob.ine.sice.eh2016.entidades.Pregunta;
import bo.gob.ine.sice.eh2016.entidades.Respuesta;
import bo.gob.ine.sice.eh2016.entidades.RolPermiso;
import bo.gob.ine.sice.eh2016.entidades.Seccion;
import bo.gob.ine.sice.eh2016.entidades.Siguiente;
import bo.gob.ine.sice.eh2016.entidades.TipoPregunta;
import bo.gob.ine.sice.eh2016.entidades.UpmHijo;
import bo.gob.ine.sice.eh2016.entidades.Usuario;
import bo.gob.ine.sice.eh2016.herramientas.ActionBarActivityProcess;
import bo.gob.ine.sice.eh2016.herramientas.Movil;
import bo.gob.ine.sice.eh2016.herramientas.Parametros;
import bo.gob.ine.sice.eh2016.preguntas.Abierta;
import bo.gob.ine.sice.eh2016.preguntas.Autocompletar;
import bo.gob.ine.sice.eh2016.preguntas.Calendario;
import bo.gob.ine.sice.eh2016.preguntas.Cantidad;
import bo.gob.ine.sice.eh2016.preguntas.Cerrada;
import bo.gob.ine.sice.eh2016.preguntas.CerradaBucle;
import bo.gob.ine.sice.eh2016.preguntas.CerradaInformante;
import bo.gob.ine.sice.eh2016.preguntas.Decimal;
import bo.gob.ine.sice.eh2016.preguntas.Fecha;
import bo.gob.ine.sice.eh2016.preguntas.Formula;
import bo.gob.ine.sice.eh2016.preguntas.Foto;
import bo.gob.ine.sice.eh2016.preguntas.Gps;
import bo.gob.ine.sice.eh2016.preguntas.HoraMinuto;
import bo.gob.ine.sice.eh2016.preguntas.Memoria;
import bo.gob.ine.sice.eh2016.preguntas.MesAnio;
import bo.gob.ine.sice.eh2016.preguntas.Multiple;
import bo.gob.ine.sice.eh2016.preguntas.Numero;
import bo.gob.ine.sice.eh2016.preguntas.PreguntaView;
import bo.gob.ine.sice.eh2016.preguntas.Prioridad;
import bo.gob.ine.sice.eh2016.preguntas.ValorTipo;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;

/**
 * Implements View.OnClickListener itself so the bottom previous and next buttons run the same
 * anterior and guardar as the menu items.
 */
public class EncuestaActivity extends ActionBarActivityProcess implements
        View.OnClickListener {
    /**
     * Informant whose answers are being edited; it is freed and reopened whenever navigation
     * switches to a pending sibling or to the parent.
     */
    private Informante informante;
    /**
     * Key of the current answer: assignment, correlativo, question id and row (fila). Navigation
     * changes id_pregunta and fila in place before redrawing, and where() turns the key into the
     * lookup used for encuesta.
     */
    private IdEncuesta idEncuesta;
    private Pregunta pregunta;
    /**
     * One answer record reused for every load and save; guardar leaves it filled when a
     * justification is requested, so that pasarObservado can finish the save.
     */
    private Encuesta encuesta;
    /**
     * Last flow result; it is written to the instance state together with idEncuesta and idNivel.
     */
    private Siguiente idSiguiente;
    private LinearLayout layout;
    /**
     * View of the current question, replaced by each successful dibujarPregunta call; it stays
     * null if the first question could not be opened.
     */
    private PreguntaView preg;
    private TextView txtInformacion;
    private Button btnActionPreviousInferior, btnActionNextInferior;
    /**
     * Level of the question on screen; comparing it with the next question's level decides whether
     * to stay here, go down to child informants or go back to the parent.
     */
    private int idNivel;
    /**
     * Set only by the forward menu action and cleared in guardar's finally block, so it affects a
     * single save.
     */
    private boolean avanceRapido = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encuesta);
        // mapsforge needs its graphic factory created for the application before any map graphics
        // are drawn; onDestroy later clears its resource cache.
        AndroidGraphicFactory.createInstance(this.getApplication());
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_activity);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        layout = (LinearLayout) findViewById(R.id.layoutEncuesta);
        encuesta = new Encuesta();
        Bundle bundle = getIntent().getExtras();
        // A fresh start takes the key and level from the intent extras; a recreated activity
        // restores them, plus the last flow result, from what onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            idEncuesta = new IdEncuesta(bundle.getIntArray("IdEncuesta"));
            idNivel = bundle.getInt("IdNivel");
            idSiguiente = new Siguiente();
        } else {
            idEncuesta = new IdEncuesta(savedInstanceState.getIntArray("IdEncuesta"));
            idNivel = savedInstanceState.getInt("IdNivel");
            idSiguiente = new Siguiente(savedInstanceState.getIntArray("IdSiguiente"));
        }
        informante = new Informante();
        informante.abrir(idEncuesta.getIdInformante());

        btnActionPreviousInferior = ((Button) findViewById(R.id.action_previous));
        btnActionNextInferior = ((Button) findViewById(R.id.action_next));

        // Configuration value 0 selects the navigation style: with 0 the bottom buttons are hidden
        // and the menu items remain; onCreateOptionsMenu hides the menu items when the value is 1.
        if (Configuracion.getDatoConfiguracion(0) == 0) {
            btnActionPreviousInferior.setVisibility(View.GONE);
            btnActionNextInferior.setVisibility(View.GONE);
        } else {
            btnActionPreviousInferior.setOnClickListener(this);
            btnActionNextInferior.setOnClickListener(this);
        }

        txtInformacion = (TextView) findViewById(R.id.action_informacion);
        txtInformacion.setTextSize(Parametros.FONT_LIST_SMALL);
        txtInformacion.bringToFront();

        // Builds the header from the project's initial questions and this informant's answers,
        // paired by position, as bold label, colon, answer and a line break.
        ArrayList<String> preguntasIniciales = Informante.getPreguntasIniciales(Usuario.getProyecto(), 1);
        ArrayList<String> respuestasIniciales = Informante.getRespuestasIniciales(idEncuesta.getIdInformante(), 1);
        StringBuilder strPreguntasRespuestasIniciales = new StringBuilder();
        int contador = 0;
        for (String preg : preguntasIniciales) {
            strPreguntasRespuestasIniciales.append("<b>" + preg + "</b>").append(": ").append(respuestasIniciales.get(contador++)).append("<br>");
        }
        // Removes the last four characters, which are the trailing <br> appended after the final
        // pair.
        strPreguntasRespuestasIniciales.delete(strPreguntasRespuestasIniciales.length() - 4, strPreguntasRespuestasIniciales.length());
        txtInformacion.setText(Html.fromHtml(strPreguntasRespuestasIniciales.toString()));

        // Drawn only after informante and the header exist, because several question types read
        // the informant while building their options.
        dibujarPregunta();
    }

    @Override
    protected void onDestroy() {
        // preg is set by dibujarPregunta; it stays null if the question could not be opened.
        if (preg != null)
            preg.destroyAll();
        AndroidGraphicFactory.clearResourceMemoryCache();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Writes the three values that onCreate reads back when savedInstanceState is not null.
        state.putIntArray("IdEncuesta", idEncuesta.toArray());
        state.putInt("IdNivel", idNivel);
        state.putIntArray("IdSiguiente", idSiguiente.toArray());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_encuesta, menu);
        // The info item stays visible only for roles with the info_pregunta permission; the
        // forward item is hidden unconditionally.
        if (!RolPermiso.tienePermiso(Usuario.getRol(), "info_pregunta")) {
            MenuItem item = menu.findItem(R.id.action_info);
            item.setVisible(false);
        }
        MenuItem item = menu.findItem(R.id.action_forward);
        item.setVisible(false);
        // With value 1 the bottom buttons are active (see onCreate), so the duplicate menu items
        // are hidden.
        if (Configuracion.getDatoConfiguracion(0) == 1) {
            MenuItem itemPrev = menu.findItem(R.id.action_previous);
            itemPrev.setVisible(false);
            MenuItem itemNext = menu.findItem(R.id.action_next);
            itemNext.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Keeps the toggle icon in step with the header: up arrow while the header is visible,
        // down arrow while it is hidden.
        MenuItem item = menu.findItem(R.id.action_informacion);
        if (txtInformacion.getVisibility() == View.VISIBLE)
            item.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_up));
        else
            item.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_down));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean resultado = true;
        switch (item.getItemId()) {
            case R.id.action_informacion:
                // Switches between VISIBLE and INVISIBLE, so the header keeps its space in the
                // layout; invalidateOptionsMenu makes onPrepareOptionsMenu run again.
                if (txtInformacion.getVisibility() == View.VISIBLE) {
                    txtInformacion.setVisibility(View.INVISIBLE);
                    item.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_down));
                } else {
                    txtInformacion.setVisibility(View.VISIBLE);
                    item.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_up));
                }
                invalidateOptionsMenu();
                break;
            case R.id.action_previous:
                anterior();
                break;
            case R.id.action_next:
                guardar();
                break;
            case R.id.action_nota:
                // Opens the note dialog prefilled with the view's current observation; the entered
                // text comes back through observar.
                observationMessage("observar", "OBSERVACIÓN", Html.fromHtml("Escriba la nota:"), preg.getObservacion());
                break;
            case R.id.action_resumen:
                resumen();
                break;
            case R.id.action_forward:
                // Marks the following guardar call as a fast advance, which on a valid answer
                // starts Forward instead of siguiente.
                avanceRapido = true;
                guardar();
                break;
            case R.id.action_info:
                // Shows a short summary of the question and offers keys 1 and 2; the chosen key is
                // handled by detallePreguntaFlujo.
                Map<Integer, String> map = new LinkedHashMap<>();
                map.put(1, "VER DETALLE DE PREGUNTA");
                map.put(2, "VER DETALLE DE FLUJOS");
                StringBuilder str = new StringBuilder();
                str.append("<b>CODIGO - ID: </b>").append(pregunta.get_codigo_pregunta() + " (" + pregunta.get_id_pregunta() + ")").append("<br>");
                str.append("<b>USUCRE - FECCRE: </b>").append(pregunta.get_usucre() + " - " + Movil.dateExtractor(pregunta.get_feccre())).append("<br>");
                str.append("<b>USUMOD - FECMOD: </b>").append(pregunta.get_usumod() + " - " + Movil.dateExtractor(pregunta.get_fecmod())).append("<br>");
                selectionMessage("detallePreguntaFlujo", "Selección", Html.fromHtml(str.toString()), map, 1);
                break;
            default:
                resultado = super.onOptionsItemSelected(item);
                break;
        }
        return resultado;
    }

    /**
     * Rebuilds the screen for idEncuesta.id_pregunta: section header, optional instruction dialog,
     * the view for the question type, then any stored answer. It only adds views, so callers clear
     * layout first, and it resets idNivel to the level of the question it opens.
     */
    private void dibujarPregunta() {
        // Primero abrimos la pregunta
        pregunta = new Pregunta();
        // The question is looked up with a where clause on its id; if it is missing only an error
        // is shown and preg keeps its previous value.
        if (pregunta.abrir("id_pregunta = " + idEncuesta.id_pregunta, null)) {
            // Sacamos el nombre de la Sección
            Seccion seccion = new Seccion();
            if (seccion.abrir(pregunta.get_id_seccion())) {
                TextView modulo = new TextView(this);
                modulo.setText(Html.fromHtml("<b>SECCIÓN:</b> " + seccion.get_seccion()));
                modulo.setTextSize(Parametros.FONT_PREG);
                modulo.setGravity(Gravity.CENTER);
                modulo.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                modulo.setTextColor(getResources().getColor(R.color.color_list));
                layout.addView(modulo);
            }
            seccion.free();
            idNivel = pregunta.get_id_nivel();
            if (pregunta.get_instruccion() != null) {
                informationMessage(null, "INSTRUCCIONES:", Html.fromHtml(pregunta.get_instruccion()), Parametros.FONT_OBS);
            }
            // Resolves the statement text for this informant; p goes to every view below except
            // Calendario, which receives the raw statement.
            String p = Pregunta.procesaEnunciado(idEncuesta.getIdInformante(), pregunta.get_pregunta());
            // Each question type is matched to a PreguntaView subclass; closed types load their
            // option maps first, while Upm and CerradaInformanteHijos reuse the Cerrada and
            // CerradaInformante views with options from other sources.
            switch (pregunta.get_id_tipo_pregunta()) {
                case Abierta:
                    preg = new Abierta(this, pregunta.get_id_pregunta(),
                            pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p, pregunta.get_longitud(),
                            pregunta.get_codigo_especial(),
                            pregunta.get_ayuda(), false);
                    break;
                case Cerrada:
                    Map<Integer, String> respuestas = Respuesta.getRespuestas(pregunta.get_id_pregunta());
                    preg = new Cerrada(this, pregunta.get_id_pregunta(),
                            pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p,
                            respuestas, pregunta.get_codigo_especifique(), pregunta.get_codigo_especial(),
                            pregunta.get_ayuda());
                    break;
                case Numero:
                    preg = new Numero(this, pregunta.get_id_pregunta(),
                            pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p, pregunta.get_longitud(),
                            pregunta.get_codigo_especial(),
                            pregunta.get_ayuda());
                    break;
                case Decimal:
                    preg = new Decimal(this, pregunta.get_id_pregunta(),
                            pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p, pregunta.get_longitud(),
                            pregunta.get_codigo_especial(),
                            pregunta.get_ayuda());
                    break;
                case Multiple:
                    Map<Integer, String> respuestas2 = Respuesta.getRespuestas(pregunta.get_id_pregunta());
                    preg = new Multiple(this, pregunta.get_id_pregunta(),
                            pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p, respuestas2,
                            pregunta.get_codigo_especial(), pregunta.get_ayuda());
                    break;
                case Fecha:
                    preg = new Fecha(this, pregunta.get_id_pregunta(),
                            pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p,
                            pregunta.get_codigo_especial(),
                            pregunta.get_ayuda());
                    break;
                case MesAnio:
                    preg = new MesAnio(this, pregunta.get_id_pregunta(),
                            pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p,
                            pregunta.get_codigo_especial(),
                            pregunta.get_ayuda());
                    break;
                case HoraMinuto:
                    preg = new HoraMinuto(this, pregunta.get_id_pregunta(),
                            pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p,
                            pregunta.get_codigo_especial(),
                            pregunta.get_ayuda());
                    break;
                case Gps:
                    preg = new Gps(this, pregunta.get_id_pregunta(),
                            pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p, pregunta.get_ayuda());
                    break;
                case Formula:
                    // Computes the value from the question's RPN formula for this informant and
                    // the current row; the Formula view only displays that result.
                    Float val = Encuesta.evaluar(pregunta.get_rpn_formula(), idEncuesta.getIdInformante(), idEncuesta.fila, null, null, null);
                    preg = new Formula(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p, val, pregunta.get_ayuda());
                    break;
                case Fotografia:
                    preg = new Foto(this, pregunta.get_id_pregunta(),
                            pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p,
                            informante.get_id_informante(), pregunta.get_ayuda());
                    break;
                case CerradaInformante:
                    Map<Long, String> respuestas3;
                    // At level 2 the options are the informants under the parent; at any other
                    // level they come from the current informant.
                    if (informante.get_id_nivel() == 2) {
                        respuestas3 = Informante.getRespuestas(informante.get_id_informante_padre());
                    } else {
                        respuestas3 = Informante.getRespuestas(informante.get_id_informante());
                    }
                    preg = new CerradaInformante(this, pregunta.get_id_pregunta(),
                            pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p,
                            respuestas3, pregunta.get_codigo_especifique(), pregunta.get_codigo_especial(),
                            pregunta.get_ayuda());
                    break;
                case CerradaInformanteHijos:
                    Map<Long, String> respuestas4;
                    // Only level 2 is supported: the parent's children are filtered by the
                    // question's formula and a combined key of assignment times 10000 plus
                    // correlativo, e.g. assignment 7 and correlativo 3 give 70003. Other levels
                    // get an empty map and an error message, and the view is still built.
                    if (informante.get_id_nivel() == 2) {
                        respuestas4 = Informante.getRespuestasHijos(informante.get_id_informante_padre(),
                                pregunta.get_rpn_formula(),
                                informante.get_id_informante().id_asignacion * 10000
                                        + informante.get_id_informante().correlativo);
                    } else {
                        respuestas4 = new TreeMap<>();
                        errorMessage(null, "Error!", Html.fromHtml("No se puede utilizar esta pregunta en nivel 1."));
                    }
                    preg = new CerradaInformante(this, pregunta.get_id_pregunta(),
                            pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p,
                            respuestas4, pregunta.get_codigo_especifique(), pregunta.get_codigo_especial(),
                            pregunta.get_ayuda());
                    break;
                case Cantidad:
                    preg = new Cantidad(this, pregunta.get_id_pregunta(),
                            pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p,
                            pregunta.get_codigo_especial(),
                            pregunta.get_ayuda());
                    break;
                case CerradaBucle:
                    // Options come from the stored answers of the loop variable for this
                    // informant, filtered by the question's formula.
                    Map<Long, String> respuestas1 = Encuesta.getRespuestas(informante.get_id_informante(),
                            pregunta.get_variable_bucle(), pregunta.get_rpn_formula());
                    preg = new CerradaBucle(this, pregunta.get_id_pregunta(),
                            pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p, respuestas1,
                            pregunta.get_codigo_especifique(), pregunta.get_codigo_especial(),
                            pregunta.get_ayuda());
                    break;
                case Autocompletar:
                    preg = new Autocompletar(this, pregunta.get_id_pregunta(),
                            pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p,
                            pregunta.get_catalogo(), pregunta.get_codigo_especial(), pregunta.get_ayuda(), false);
                    break;
                case ValorTipo:
                    Map<Integer, String> respuestas5 = Respuesta.getRespuestas(pregunta.get_id_pregunta());
                    preg = new ValorTipo(this, pregunta.get_id_pregunta(),
                            pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p, respuestas5,
                            pregunta.get_longitud(), pregunta.get_codigo_especial(), pregunta.get_ayuda());
                    break;
                case Prioridad:
                    Map<Integer, String> respuestas6 = Respuesta.getRespuestas(pregunta.get_id_pregunta());
                    preg = new Prioridad(this, pregunta.get_id_pregunta(),
                            pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p, respuestas6,
                            pregunta.get_codigo_especifique(), pregunta.get_longitud(), pregunta.get_codigo_especial(),
                            pregunta.get_ayuda());
                    break;
                case Calendario:
                    String[] values;
                    GregorianCalendar fechaContacto;
                    // Without a formula the calendar starts from an empty array of 72 values;
                    // otherwise it starts from the stored answer of the question the formula
                    // names.
                    if (pregunta.get_formula() == null)
                        values = new String[72];
                    else
                        values = Encuesta.getRespuesta(informante.get_id_informante(), pregunta.get_formula());
                    // The contact date is the current date unless the revision field names a
                    // question whose stored value holds the date.
                    if (pregunta.get_revision() == null)
                        fechaContacto = new GregorianCalendar();
                    else {
                        // The stored value is split as dd-MM-yyyy, so f[0] is the day and f[2] the
                        // year; the month is lowered by one because GregorianCalendar counts
                        // months from 0, e.g. 15-08-yyyy gives month index 7.
                        String[] f = Encuesta.obtenerValor(idEncuesta.getIdInformante(), pregunta.get_revision(), 1).split("-"); //dd-MM-yyyy
                        fechaContacto = new GregorianCalendar(Integer.parseInt(f[2]), Integer.parseInt(f[1]) - 1, Integer.parseInt(f[0]));
                    }
                    preg = new Calendario(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(),
                            pregunta.get_pregunta(), values, fechaContacto, pregunta.get_ayuda());
                    break;
                case Memoria:
                    // Earlier values are looked up by the value from Informante.getUpm and by the
                    // question code, not by the informant itself.
                    String[] values2 = Encuesta.getRespuesta(Informante.getUpm(informante.get_id_informante()),
                            pregunta.get_codigo_pregunta());
                    preg = new Memoria(this, pregunta.get_id_pregunta(),
                            pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p,
                            pregunta.get_longitud(), pregunta.get_codigo_especial(), values2, pregunta.get_ayuda());
                    break;
                case Upm:
                    // Options are the child units of this informant's Upm value, shown in an
                    // ordinary Cerrada view.
                    Map<Integer, String> respuestas7 = UpmHijo.getRespuestas(Informante.getUpm(informante.get_id_informante()));
                    preg = new Cerrada(this, pregunta.get_id_pregunta(),
                            pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p,
                            respuestas7, pregunta.get_codigo_especifique(), pregunta.get_codigo_especial(),
                            pregunta.get_ayuda());
            }
            // Luego cargamos la respuesta guardada, si existe
            if (encuesta.abrir(idEncuesta.where(), null)) {
                try {
                    // Single-choice types restore the chosen id and multi-code types restore the
                    // code string; every type then gets its text, observation and state.
                    switch (pregunta.get_id_tipo_pregunta()) {
                        case Cerrada:
                        case CerradaInformante:
                        case CerradaInformanteHijos:
                        case CerradaBucle:
                        case ValorTipo:
                        case Upm:
                            preg.setIdResp(encuesta.get_id_respuesta());
                            break;
                        case Multiple:
                        case Autocompletar:
                        case Prioridad:
                        case Calendario:
                            preg.setCodResp(encuesta.get_codigo_respuesta());
                            break;
                    }
                    preg.setResp(encuesta.get_respuesta());
                    preg.setObservacion(encuesta.get_observacion());
                    preg.setEstado(encuesta.get_apiestado());
                    // Takes the row from the stored record so that later saves and flow lookups
                    // use the row the answer belongs to.
                    idEncuesta.fila = encuesta.get_id_encuesta().fila;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Releases the record before the view is attached; guardar and anterior open it again
            // from the key.
            encuesta.free();
            layout.addView(preg);
        } else {
            errorMessage(null, "Error!", Html.fromHtml("No se encontró la pregunta."));
        }
    }

    /**
     * Handler for the info selection: id is matched against keys 1 (question details) and 2 (flow
     * details) offered in onOptionsItemSelected. id is not declared in this class, so it is
     * inherited from the base class.
     */
    public void detallePreguntaFlujo() {
        StringBuilder str = new StringBuilder();
        switch (id) {
            case 1:
                str.append("<b>ID - CODIGO: </b>").append(pregunta.get_id_pregunta() + " - " + pregunta.get_codigo_pregunta()).append("<br>");
                // Html.fromHtml(...).toString() strips the tags, so the statement appears as plain
                // text inside the new HTML.
                str.append("<b>PREGUNTA SIN ETIQUETAS: </b>").append(Html.fromHtml(pregunta.get_pregunta()).toString()).append("<br>");
                str.append("<b>TIPO PREGUNTA: </b>").append(pregunta.get_id_tipo_pregunta().toString()).append("<br>");
                str.append("<b>MINIMO - MAXIMO: </b>").append(pregunta.get_minimo() + " - " + pregunta.get_maximo()).append("<br>");
                str.append("<b>LONGITUD: </b>").append(pregunta.get_longitud()).append("<br>");
                str.append("<b>AYUDA: </b>").append(pregunta.get_ayuda()).append("<br>");
                str.append("<b>CATALOGO: </b>").append(pregunta.get_catalogo()).append("<br>");
                str.append("<b>BUCLE - VARIABLE BUCLE: </b>").append(pregunta.get_bucle() + " - " + pregunta.get_variable_bucle()).append("<br>");
                str.append("<b>CODIGO ESPECIAL: </b>").append(pregunta.get_codigo_especial()).append("<br>");
                str.append("<b>FORMULA: </b>").append(pregunta.get_formula()).append("<br>");
                str.append("<b>REGLA: </b>").append(pregunta.get_regla()).append("<br>");
                str.append("<b>MENSAJE: </b>").append(pregunta.get_mensaje()).append("<br>");
                str.append("<b>USUCRE - FECCRE: </b>").append(pregunta.get_usucre() + " - " + Movil.dateExtractor(pregunta.get_feccre())).append("<br>");
                str.append("<b>USUMOD - FECMOD: </b>").append(pregunta.get_usumod() + " - " + Movil.dateExtractor(pregunta.get_fecmod())).append("<br>");
                informationMessage(null, "PREGUNTA", Html.fromHtml(str.toString()), Parametros.FONT_OBS);
                break;
            case 2:
                String anterior;
                String siguienteDirecta;
                StringBuilder strFlujoDestino;
                StringBuilder strFlujoOrigen;
                Flujo flujo = new Flujo();
                Pregunta preg_aux = new Pregunta();
                // Applies the same previous-question rules as anterior but only describes the
                // target; a question whose mostrar_ventana is not 0 is reported as informant
                // creation.
                int[] idAnterior = flujo.anterior(idEncuesta.getIdInformante());
                if (idAnterior[0] > 0) {
                    if (preg_aux.abrir(idAnterior[0])) {
                        if (preg_aux.get_mostrar_ventana() == 0)
                            if (preg_aux.get_id_nivel() == idNivel)
                                anterior = preg_aux.get_codigo_pregunta() + " (" + idAnterior[0] + ", fila:" + idAnterior[1] + ")";
                            else
                                anterior = "No existen preguntas anteriores en este nivel.";
                        else
                            anterior = "Creacion de Informante";
                    } else {
                        anterior = "No se encontró la pregunta.";
                    }
                    preg_aux.free();
                } else {
                    anterior = "No existen preguntas anteriores en este nivel.";
                }
                // preg_aux is reused after free to open the direct successor in the flow.
                if (preg_aux.abrir(flujo.siguienteDirecta(pregunta.get_id_pregunta()))) {
                    siguienteDirecta = preg_aux.get_codigo_pregunta() + " (" + preg_aux.get_id_pregunta() + ")";
                } else {
                    siguienteDirecta = "No se encontró la pregunta.";
                }
                ArrayList<Map<String, Object>> lflujosDestino = flujo.flujoDestino(pregunta.get_id_pregunta());
                strFlujoDestino = new StringBuilder();
                // Each destination shows order, code and id in blue followed by its rule; a
                // destination id that cannot be opened gives an error line instead.
                for (Map<String, Object> map1 : lflujosDestino) {
                    Pregunta p1 = new Pregunta();
                    String codPreg = p1.abrir((int) map1.get("id_pregunta_destino")) ? p1.get_codigo_pregunta() : "";
                    if (codPreg.equals("")) {
                        strFlujoDestino.append("NO SE ENCONTRO LA PREGUNTA DEL FLUJO").append("<br>");
                    } else {
                        strFlujoDestino.append("<font color='blue'><b>").append(map1.get("orden") + ". DESTINO: ").append(codPreg).append(" (").append(map1.get("id_pregunta_destino") + ")</b></font>").append("<br>");
                        // Escapes < and > so that rules such as P1 < 3 appear literally instead of
                        // being parsed as tags by Html.fromHtml.
                        strFlujoDestino.append(map1.get("regla").toString().replace("<", "&lt;").replace(">", "&gt;")).append("<br>");
                    }
                }
                ArrayList<Map<String, Object>> lflujosOrigen = flujo.flujoOrigen(pregunta.get_id_pregunta());
                strFlujoOrigen = new StringBuilder();
                for (Map<String, Object> map2 : lflujosOrigen) {
                    Pregunta p2 = new Pregunta();
                    String codPreg = p2.abrir((int) map2.get("id_pregunta")) ? p2.get_codigo_pregunta() : "";
                    if (codPreg.equals("")) {
                        strFlujoOrigen.append("NO SE ENCONTRO LA PREGUNTA DEL FLUJO").append("<br>");
                    } else {
                        strFlujoOrigen.append("<font color='red'><b>").append(map2.get("orden") + ". ORIGEN: ").append(codPreg).append(" (").append(map2.get("id_pregunta") + ")</b></font>").append("<br>");
                        strFlujoOrigen.append(map2.get("regla").toString().replace("<", "&lt;").replace(">", "&gt;")).append("<br>");
                    }
                }
                str.append("<b>PREGUNTA ANTERIOR: </b>").append(anterior).append("<br>");
                str.append("<b>SIGUIENTE PREGUNTA (CORRELATIVA): </b>").append(siguienteDirecta).append("<br>");
                // An empty builder means there are no flows, and SIN FLUJOS is shown instead.
                str.append("<b>SALTOS A OTRAS PREGUNTAS: </b><br>").append(strFlujoDestino.toString().isEmpty() ? "SIN FLUJOS" : strFlujoDestino).append("<br>");
                str.append("<b>SALTOS DESDE OTRAS PREGUNTAS: </b><br>").append(strFlujoOrigen.toString().isEmpty() ? "SIN FLUJOS" : strFlujoOrigen).append("<br>");
                informationMessage(null, "FLUJOS (" + pregunta.get_codigo_pregunta() + ")", Html.fromHtml(str.toString()), Parametros.FONT_OBS);
                break;
        }
    }

    /**
     * Opens the summary for this informant and closes this screen; its name is the callback string
     * used for the end-of-form messages in siguiente and accionFinalBoleta.
     */
    public void resumen() {
        irResumen(idEncuesta.getIdInformante(), 0);
        finish();
    }

    /**
     * Returns to the informant list at the current level under the parent; its name is the
     * callback string used by onBackPressed and by the concluir error in siguiente.
     */
    public void informante() {
        irInformante(idEncuesta.id_asignacion, Informante.getUpm(idEncuesta.getIdInformante()), idNivel, informante.get_id_informante_padre());
        finish();
    }

    /**
     * Result of the note dialog: the text replaces the view's observation only when Aceptar was
     * pressed, and it is stored with the next guardar or anterior.
     */
    public void observar() {
        if (buttonPressed.equals("Aceptar"))
            preg.setObservacion(observation);
    }

    /**
     * Result of the justification dialog from guardar: encuesta still holds the values guardar
     * filled, so a justification longer than three characters (four letters already pass) is
     * stored and the flow advances. Shorter text or another button frees the record without
     * saving.
     */
    public void pasarObservado() {
        if (buttonPressed.equals("Aceptar") && observation.length() > 3) {
            encuesta.set_observacion(observation);
            encuesta.guardar();
            siguiente();
        } else {
            encuesta.free();
        }
    }

    /**
     * Saves the answer on screen and advances. An existing record is edited with the modifier and
     * time, while a new one gets its key from the current key and the view's question id. isValid
     * returns Ok to save, a text starting with Error: to reject, or other text asking for a
     * justification.
     */
    private void guardar() {
        try {
            // Primero colocamos todos los datos actuales a la tabla encuesta
            if (encuesta.abrir(idEncuesta.where(), null)) {
                encuesta.editar();
                encuesta.set_usumod(Usuario.getLogin());
                // Stores the modification time in seconds: milliseconds divided by 1000, e.g.
                // 1500000000123 becomes 1500000000.
                encuesta.set_fecmod(System.currentTimeMillis() / 1000L);
            } else {
                encuesta.nuevo();
                encuesta.set_id_encuesta(new IdEncuesta(idEncuesta.id_asignacion, idEncuesta.correlativo,
                        preg.getId(), idEncuesta.fila));
                encuesta.set_usucre(Usuario.getLogin());
            }

            encuesta.set_id_respuesta((int) preg.getIdResp());
            encuesta.set_codigo_respuesta(preg.getCodResp());
            encuesta.set_respuesta(preg.getResp());
            encuesta.set_observacion(preg.getObservacion());
            encuesta.set_apiestado(preg.getEstado());
            // Movil.getGPS() is read as two parts separated by a semicolon, latitude first and
            // longitude second.
            encuesta.set_latitud(Movil.getGPS().split(";")[0]);
            encuesta.set_longitud(Movil.getGPS().split(";")[1]);
            // Tells the validation whether the view is a loop question (CerradaBucle).
            String mensaje = encuesta.isValid(preg.getCod(), preg.getCodResp(),
                    preg.getResp(), (preg instanceof CerradaBucle));
            if (mensaje.equals("Ok")) {
                encuesta.guardar();
                // A fast advance locks the orientation while Forward walks the flow in the
                // background; onPostExecute unlocks it again.
                if (avanceRapido) {
                    bloquearOrientacion();
                    new Forward().execute(preg.getCod());
                } else
                    siguiente();
            } else if (mensaje.startsWith("Error:")) {
                // substring(6) drops the six-character Error: prefix.
                errorMessage(null, "Error!", Html.fromHtml(mensaje.substring(6)));
                encuesta.free();
            } else {
                // Any other result asks for a justification; the record is not freed here because
                // pasarObservado saves it if a justification is given. The first six characters of
                // the message are dropped as its prefix.
                observationMessage("pasarObservado", "JUSTIFIQUE", Html.fromHtml(mensaje.substring(6)), preg.getObservacion());
            }
        } catch (Exception ex) {
            // Any exception, including a GPS string without a semicolon, ends up in an error
            // dialog.
            ex.printStackTrace();
            errorMessage(null, "Error!", Html.fromHtml(ex.getMessage()));
        } finally {
            // Cleared in finally so that a fast advance never carries over to a later save, even
            // after an error.
            avanceRapido = false;
        }
    }

    /**
     * Stores the current answer without validation so nothing entered is lost, then asks the flow
     * for the previous question. That question is drawn only if it is at the same level; a
     * question flagged with mostrar_ventana returns to the initial survey screen, and every other
     * case shows an error.
     */
    public void anterior() {
        // Primero colocamos todos los datos actuales a la tabla encuesta
        if (encuesta.abrir(idEncuesta.where(), null)) {
            encuesta.editar();
            encuesta.set_usumod(Usuario.getLogin());
        } else {
            encuesta.nuevo();
            encuesta.set_id_encuesta(new IdEncuesta(idEncuesta.id_asignacion, idEncuesta.correlativo,
                    preg.getId(), idEncuesta.fila));
            encuesta.set_usucre(Usuario.getLogin());
        }
        encuesta.set_id_respuesta((int) preg.getIdResp());
        encuesta.set_codigo_respuesta(preg.getCodResp());
        encuesta.set_respuesta(preg.getResp());
        encuesta.set_observacion(preg.getObservacion());
        encuesta.set_apiestado(preg.getEstado());
        // Unlike guardar, no modification time, GPS position or validation is applied before this
        // save.
        encuesta.guardar(-1);

        Flujo flujo = new Flujo();
        // The result is a pair of question id and row; a first value of 0 or less means there is
        // no previous question.
        int[] idAnterior = flujo.anterior(idEncuesta.getIdInformante());
        if (idAnterior[0] > 0) {
            Pregunta pregunta = new Pregunta();
            if (pregunta.abrir(idAnterior[0])) {
                // A non-zero mostrar_ventana sends the user back to the initial survey screen for
                // this informant, with -1L as the last argument.
                if (pregunta.get_mostrar_ventana() == 0)
                    if (pregunta.get_id_nivel() == idNivel) {
                        idEncuesta.id_pregunta = idAnterior[0];
                        idEncuesta.fila = idAnterior[1];
                        layout.removeAllViews();
                        dibujarPregunta();
                    } else {
                        errorMessage(null, "Error!", Html.fromHtml("No existen preguntas anteriores en este nivel."));
                    }
                else {
                    irEncuestaInicial(informante.get_id_informante(), informante.get_id_nivel(), informante.get_id_informante_padre(), -1L);
                    finish();
                }

            } else {
                errorMessage(null, "Error!", Html.fromHtml("No se encontró la pregunta."));
            }
        } else {
            errorMessage(null, "Error!", Html.fromHtml("No existen preguntas anteriores en este nivel."));
        }
    }

    /**
     * Asks the flow for the next question and row. A positive id is compared by level: the same
     * level redraws here, a deeper level opens the child informant list, and a shallower level
     * continues a pending sibling under the same parent or returns to the parent's list. -2
     * concludes the informant, and any other non-positive value ends the form.
     */
    public void siguiente() {
        Flujo flujo = new Flujo();
        idSiguiente = flujo.siguiente(idEncuesta.getIdInformante(), idEncuesta.id_pregunta);
        if (idSiguiente.idSiguiente > 0) {
            // Primero vemos el nivel para saber si puede avanzar o se devuelve al informante
            Pregunta pregunta = new Pregunta();
            if (pregunta.abrir(idSiguiente.idSiguiente)) {
                if (pregunta.get_id_nivel() == idNivel) {
                    idEncuesta.fila = idSiguiente.fila;
                    idEncuesta.id_pregunta = idSiguiente.idSiguiente;
                    layout.removeAllViews();
                    dibujarPregunta();
                } else if (pregunta.get_id_nivel() > idNivel) {
                    // Both branches open the list for the next level with the current informant as
                    // parent, read from informante or from idEncuesta.
                    if (informante.tieneHijos(idEncuesta.getIdInformante())) {
                        irInformante(idEncuesta.id_asignacion, Informante.getUpm(idEncuesta.getIdInformante()),
                                idNivel + 1, informante.get_id_informante());
                        finish();
                    } else {
                        irInformante(idEncuesta.id_asignacion, Informante.getUpm(idEncuesta.getIdInformante()),
                                idNivel + 1, idEncuesta.getIdInformante());
                        finish();
                    }
                } else {
                    // tienePendiente gives null when no sibling under the parent has pending
                    // questions; otherwise the screen switches to that sibling's informant, row
                    // and question.
                    Siguiente idPendiente = informante.tienePendiente(informante.get_id_informante_padre());
                    if (idPendiente == null) {
                        irInformante(idEncuesta.id_asignacion, Informante.getUpm(idEncuesta.getIdInformante()),
                                idNivel, informante.get_id_informante_padre());
                        finish();
                    } else {
                        // Level, informant key and informant record are switched together so that
                        // later level comparisons and lookups refer to the sibling.
                        idNivel = pregunta.get_id_nivel();
                        idEncuesta.setIdInformante(idPendiente.idInformante);
                        informante.free();
                        informante.abrir(idEncuesta.getIdInformante());
                        idEncuesta.fila = idPendiente.fila;
                        idEncuesta.id_pregunta = idPendiente.idSiguiente;
                        layout.removeAllViews();
                        dibujarPregunta();
                    }
                }
            } else {
                errorMessage(null, "Error!", Html.fromHtml("No se encontró la pregunta."));
            }
        } else {
            if (idSiguiente.idSiguiente == -2) { // Concluir
                // concluir returns an empty string on success and a message otherwise; on failure
                // the error dialog leads back to the informant list through informante.
                String message = informante.concluir(preg.getCod());
                if (message.equals("")) {
                    // Level 1 finishes the form; a deeper informant continues a pending sibling
                    // or, when none is left, moves to the parent and opens the closing question
                    // from Pregunta.cierre() at row 1.
                    if (idNivel == 1)
                        accionFinalBoleta();
                    else {
                        Siguiente idPendiente = informante.tienePendiente(informante.get_id_informante_padre());
                        if (idPendiente == null) {
                            toastMessage("Todos los productos concluyeron, pasando a incidencias...", null);
                            idEncuesta.setIdInformante(informante.get_id_informante_padre());
                            informante.free();
                            informante.abrir(idEncuesta.getIdInformante());
                            idNivel = informante.get_id_nivel();
                            idEncuesta.fila = 1;
                            idEncuesta.id_pregunta = Pregunta.cierre();
                            layout.removeAllViews();
                            dibujarPregunta();
                        } else {
                            toastMessage("El producto del establecimiento " + " concluyó, continuando con otro producto...", null);
                            idEncuesta.setIdInformante(idPendiente.idInformante);
                            informante.free();
                            informante.abrir(idEncuesta.getIdInformante());
                            idEncuesta.fila = idPendiente.fila;
                            idEncuesta.id_pregunta = idPendiente.idSiguiente;
                            layout.removeAllViews();
                            dibujarPregunta();
                        }
                    }
                } else {
                    errorMessage("informante", "Error!", Html.fromHtml(message));
                }
            } else {
                // Reached for non-positive results other than -2; the dialog then opens the
                // summary.
                informationMessage("resumen", "Fin", Html.fromHtml("Fin de la boleta."), Parametros.FONT_OBS);
            }
        }
    }

    /**
     * With a network and the consolidacion_automatica permission, backs up this informant's data
     * and uploads the file, with resumen as the success callback. Otherwise it shows the end
     * message, adding a hint to connect when offline. backupActivos returns either the file path
     * or a message starting with Error:.
     */
    private void accionFinalBoleta() {
        if (Movil.isNetworkAvailable()) {
            if (RolPermiso.tienePermiso(Usuario.getRol(), "consolidacion_automatica")) {
                String file = DataBase.backupActivos(new IdInformante(idEncuesta.id_asignacion, idEncuesta.correlativo));
                if (file.startsWith("Error:"))
                    errorMessage(null, "Error!", Html.fromHtml(file.substring(6)));
                else {
                    try {
                        // Orientation is locked before the upload task starts, as in the fast
                        // advance.
                        bloquearOrientacion();
                        successMethod = "resumen";
                        errorMethod = null;
                        new Upload().execute(file, "https://upload.example/index.php/c_sqlite/zip");
                    } catch (Exception e) {
                        errorMessage(null, "Error!", Html.fromHtml(e.getMessage()));
                    }
                }
            } else
                informationMessage("resumen", "Fin", Html.fromHtml(getString(R.string.encuesta_fin_boleta)), Parametros.FONT_OBS);
        } else
            informationMessage("resumen", "Fin", Html.fromHtml(getString(R.string.encuesta_fin_boleta) + " (Se le sugiere conectarse a Internet)"), Parametros.FONT_OBS);
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it asks for confirmation, and the informante callback
        // reopens the list, keeping this question as the place to continue from.
        decisionMessage("informante", null, "¿Salir?", Html.fromHtml("Se continuará desde esta pregunta."));
    }

    @Override
    public void onClick(View v) {
        // The bottom buttons run the same actions as the previous and next menu items.
        switch (v.getId()) {
            case R.id.action_previous:
                anterior();
                break;
            case R.id.action_next:
                guardar();
                break;
        }
    }

    /**
     * Fast advance: follows the flow from the current question, re-validating and saving each
     * already answered question at the same level. It stops at the first unanswered question, a
     * failed validation, a level change or a backward step, and its result string tells
     * onPostExecute what to show.
     */
    public class Forward extends AsyncTask<String, Void, String> {

        protected ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable spinner keeps the user from acting while the key and informant
            // change in the background.
            dialog = new ProgressDialog(EncuestaActivity.this);
            dialog.setMessage("Trazando el flujo...");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.setTitle("SICE");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            Flujo flujo = new Flujo();
            idSiguiente = flujo.siguiente(idEncuesta.getIdInformante(), idEncuesta.id_pregunta);
            // codigoAnterior and filaAnterior start at the saved question so that the walk can
            // detect a step backwards.
            String codigoAnterior = params[0];
            int filaAnterior = idEncuesta.fila;
            while (idSiguiente.idSiguiente > 0) {
                // Primero vemos el nivel para saber si puede avanzar o se devuelve al informante
                Pregunta pregunta = new Pregunta();
                if (pregunta.abrir(idSiguiente.idSiguiente)) {
                    // Moves on only if the next code sorts at or after the previous one as a
                    // string, or if the row changed; e.g. going from S2_05 to S2_03 in the same
                    // row stops with an alert.
                    if (pregunta.get_codigo_pregunta().compareTo(codigoAnterior) >= 0 || filaAnterior != idSiguiente.fila) {
                        codigoAnterior = pregunta.get_codigo_pregunta();
                        filaAnterior = idSiguiente.fila;
                        if (pregunta.get_id_nivel() == idNivel) {
                            idEncuesta.fila = idSiguiente.fila;
                            idEncuesta.id_pregunta = idSiguiente.idSiguiente;
                            Encuesta encuesta = new Encuesta();
                            // No stored answer means the walk has reached an unanswered question;
                            // returning Ok makes onPostExecute draw it.
                            if (encuesta.abrir(idEncuesta.where(), null)) {
                                encuesta.editar();
                                // Formula answers are recomputed before validation and stored with
                                // two decimals and a dot separator, e.g. 3.14159 becomes 3.14.
                                if (pregunta.get_id_tipo_pregunta() == TipoPregunta.Formula) {
                                    float res = Encuesta.evaluar(pregunta.get_rpn_formula(),
                                            new IdInformante(encuesta.get_id_encuesta().id_asignacion, encuesta.get_id_encuesta().correlativo),
                                            encuesta.get_id_encuesta().fila, null, null, null);
                                    encuesta.set_respuesta(String.format(Locale.US, "%.2f", res));
                                    encuesta.set_codigo_respuesta(String.format(Locale.US, "%.2f", res));
                                }
                                String mensaje = encuesta.isValid(pregunta.get_codigo_pregunta(), encuesta.get_codigo_respuesta(),
                                        encuesta.get_respuesta(), pregunta.get_id_tipo_pregunta() == TipoPregunta.CerradaBucle);
                                if (mensaje.equals("Ok")) {
                                    encuesta.guardar();
                                    idSiguiente = flujo.siguiente(idEncuesta.getIdInformante(), idEncuesta.id_pregunta);
                                } else {
                                    // A failed validation stops the walk at this question, and the
                                    // message is passed on behind Alert: without its own
                                    // six-character prefix.
                                    return "Alert:" + mensaje.substring(6);
                                }
                            } else {
                                return "Ok";
                            }
                        } else if (pregunta.get_id_nivel() > idNivel) {
                            // Going down a level continues with a pending child if there is one;
                            // otherwise the child informant list is opened.
                            if (informante.tieneHijos(idEncuesta.getIdInformante())) {
                                // Buscar pendiente
                                Siguiente idPendiente = informante.tienePendiente(idEncuesta.getIdInformante());
                                if (idPendiente == null) {
                                    return "Informante";
                                } else {
                                    idNivel = pregunta.get_id_nivel();
                                    idEncuesta.setIdInformante(idPendiente.idInformante);
                                    informante.free();
                                    informante.abrir(idEncuesta.getIdInformante());
                                    idEncuesta.fila = idPendiente.fila;
                                    idEncuesta.id_pregunta = idPendiente.idSiguiente;
                                    return "Ok";
                                }
                            } else
                                return "Informante";
                        } else {
                            // Going up a level mirrors siguiente: a pending sibling continues
                            // here, otherwise the parent's list is opened.
                            Siguiente idPendiente = informante.tienePendiente(informante.get_id_informante_padre());
                            if (idPendiente == null) {
                                return "Padre";
                            } else {
                                idNivel = pregunta.get_id_nivel();
                                idEncuesta.setIdInformante(idPendiente.idInformante);
                                informante.free();
                                informante.abrir(idEncuesta.getIdInformante());
                                idEncuesta.fila = idPendiente.fila;
                                idEncuesta.id_pregunta = idPendiente.idSiguiente;
                                return "Ok";
                            }
                        }
                    } else {
                        // The space after Alert: remains at the start of the text when
                        // onPostExecute drops the first six characters.
                        return "Alert: Intento de volver hacia una pregunta anterior.";
                    }
                } else {
                    return "Error:No se encontró la pregunta.";
                }
            }
            // Reached when the flow returns no positive id; the current position is then drawn.
            return "Ok";
        }

        @Override
        protected void onPostExecute(String mensaje) {
            dialog.dismiss();
            // Unlocks the orientation that guardar locked before starting this task.
            desbloquearOrientacion();
            switch (mensaje) {
                case "Ok":
                    layout.removeAllViews();
                    dibujarPregunta();
                    break;
                case "Informante":
                    irInformante(idEncuesta.id_asignacion, Informante.getUpm(idEncuesta.getIdInformante()),
                            idNivel + 1, idEncuesta.getIdInformante());
                    finish();
                    break;
                case "Padre":
                    irInformante(idEncuesta.id_asignacion, Informante.getUpm(idEncuesta.getIdInformante()),
                            idNivel, informante.get_id_informante_padre());
                    finish();
                    break;
                // Alert and Error results redraw the question where the walk stopped and show the
                // message without its six-character prefix.
                default:
                    layout.removeAllViews();
                    dibujarPregunta();
                    if (mensaje.startsWith("Error:")) {
                        errorMessage(null, "Error!", Html.fromHtml(mensaje.substring(6)));
                        break;
                    } else {
                        informationMessage(null, "Error!", Html.fromHtml(mensaje.substring(6)), Parametros.FONT_OBS);
                        break;
                    }
            }
        }
    }
}
