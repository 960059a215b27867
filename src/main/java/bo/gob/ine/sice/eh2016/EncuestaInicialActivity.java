/*
 * Shows the project's questions for one level that are flagged with mostrar_ventana = 1 as a form,
 * prefilled from row 1 of any answers already saved, then saves them and moves on to the next
 * step. onCreate reads the informant ids from the Intent extras and fills preguntas in
 * codigo_pregunta order. guardar walks that same list twice: first to validate every answer, then
 * to write each one. A new informant is created only when the incoming correlativo is 0, and the
 * id returned by the save replaces idInformante so the answers are keyed to the new record. Flujo
 * then decides, from the last question shown, whether to open the next question or return to the
 * informant list.
 */
package bo.gob.ine.sice.eh2016;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;

import bo.gob.ine.sice.eh2016.entidades.Asignacion;
import bo.gob.ine.sice.eh2016.entidades.Encuesta;
import bo.gob.ine.sice.eh2016.entidades.Flujo;
import bo.gob.ine.sice.eh2016.entidades.IdEncuesta;
import bo.gob.ine.sice.eh2016.entidades.IdInformante;
import bo.gob.ine.sice.eh2016.entidades.Informante;
import bo.gob.ine.sice.eh2016.entidades.Pregunta;
import bo.gob.ine.sice.eh2016.entidades.Respuesta;
import bo.gob.ine.sice.eh2016.entidades.Siguiente;
import bo.gob.ine.sice.eh2016.entidades.Upm;
import bo.gob.ine.sice.eh2016.entidades.Usuario;
import bo.gob.ine.sice.eh2016.herramientas.ActionBarActivityProcess;
import bo.gob.ine.sice.eh2016.herramientas.Movil;
import bo.gob.ine.sice.eh2016.preguntas.Abierta;
import bo.gob.ine.sice.eh2016.preguntas.Cerrada;
import bo.gob.ine.sice.eh2016.preguntas.Decimal;
import bo.gob.ine.sice.eh2016.preguntas.Fecha;
import bo.gob.ine.sice.eh2016.preguntas.Numero;
import bo.gob.ine.sice.eh2016.preguntas.PreguntaView;

import java.util.ArrayList;

/**
 * Ventana de creación de un informante: sus preguntas iniciales (mostrar_ventana = 1). Guardar
 * crea el informante (o edita el abierto), guarda las respuestas en la fila 1 y sigue con la boleta.
 */
public class EncuestaInicialActivity extends ActionBarActivityProcess implements View.OnClickListener {
    /**
     * idInformante comes from the caller, and a correlativo of 0 marks an informant not yet
     * created. guardar overwrites it with the saved id. idPadre is linked as parent only when its
     * correlativo is above 0.
     */
    private IdInformante idInformante, idPadre;
    /**
     * Selects which questions are shown. A value of 1 sends creation down the branch that numbers
     * boletas within the UPM.
     */
    private int idNivel;
    /**
     * Used only at level 1, where a negative value leaves the informant's codigo unset.
     */
    private long codigo;
    /**
     * Holds the views in the order they were added to the layout. Both loops in guardar depend on
     * this order, and the last entry is the starting point handed to Flujo.
     */
    private ArrayList<PreguntaView> preguntas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encuesta_inicial);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_activity);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        // The caller must supply the extras IdInformante, IdNivel, IdPadre and Codigo. The two int
        // arrays are wrapped into IdInformante objects.
        Bundle bundle = getIntent().getExtras();
        idInformante = new IdInformante(bundle.getIntArray("IdInformante"));
        idNivel = bundle.getInt("IdNivel");
        idPadre = new IdInformante(bundle.getIntArray("IdPadre"));
        codigo = bundle.getLong("Codigo");
        // This activity registers only the guardar button as a click listener, so onClick always
        // means save.
        findViewById(R.id.action_guardar).setOnClickListener(this);

        LinearLayout layout = (LinearLayout) findViewById(R.id.layoutEncuestaInicial);
        Pregunta pregunta = new Pregunta();
        // Matches the current project and level plus the window flag, sorted by codigo_pregunta.
        // If no row matches, the loop is skipped and the form stays empty.
        if (pregunta.abrir("id_proyecto = " + Usuario.getProyecto() + " AND id_nivel = " + idNivel + " AND mostrar_ventana = 1", "codigo_pregunta")) {
            do {
                PreguntaView preg = dibujarPregunta(pregunta);
                // Si el informante ya existe se muestran sus respuestas (fila 1).
                Encuesta encuesta = new Encuesta();
                if (encuesta.abrir(new IdEncuesta(idInformante.id_asignacion, idInformante.correlativo, preg.getId(), 1).where(), null)) {
                    preg.setIdResp(encuesta.get_id_respuesta());
                    preg.setCodResp(encuesta.get_codigo_respuesta());
                    preg.setResp(encuesta.get_respuesta());
                    preg.setObservacion(encuesta.get_observacion());
                }
                // Freed on every pass, whether or not a saved answer was found.
                encuesta.free();
                preguntas.add(preg);
                layout.addView(preg);
            } while (pregunta.siguiente());
        }
        // Freed even when abrir found no questions.
        pregunta.free();
    }

    /**
     * Maps the question type to its view class after the statement text is run through
     * Pregunta.procesaEnunciado for this informant. Cerrada also receives its answer options from
     * Respuesta.getRespuestas, and Fecha takes no length. Any type other than Cerrada, Numero,
     * Decimal or Fecha becomes an Abierta, with a final argument of false.
     */
    private PreguntaView dibujarPregunta(Pregunta pregunta) {
        String p = Pregunta.procesaEnunciado(idInformante, pregunta.get_pregunta());
        switch (pregunta.get_id_tipo_pregunta()) {
            case Cerrada:
                return new Cerrada(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p,
                        Respuesta.getRespuestas(pregunta.get_id_pregunta()), pregunta.get_codigo_especifique(),
                        pregunta.get_codigo_especial(), pregunta.get_ayuda());
            case Numero:
                return new Numero(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p,
                        pregunta.get_longitud(), pregunta.get_codigo_especial(), pregunta.get_ayuda());
            case Decimal:
                return new Decimal(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p,
                        pregunta.get_longitud(), pregunta.get_codigo_especial(), pregunta.get_ayuda());
            case Fecha:
                return new Fecha(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p,
                        pregunta.get_codigo_especial(), pregunta.get_ayuda());
            default:
                return new Abierta(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p,
                        pregunta.get_longitud(), pregunta.get_codigo_especial(), pregunta.get_ayuda(), false);
        }
    }

    @Override
    public void onClick(View v) {
        guardar();
    }

    /**
     * Nothing is written until every answer passes validation: the first failure shows a dialog
     * and returns. The informant's description is the answers joined with " - ", so the answers
     * JUAN and 25 give "JUAN - 25".
     */
    private void guardar() {
        // Primero se revisan las respuestas, con la misma validación de la boleta.
        StringBuilder descripcion = new StringBuilder();
        for (PreguntaView preg : preguntas) {
            Encuesta encuesta = new Encuesta();
            // An unsaved Encuesta is built here only so that isValid runs with the right id set.
            encuesta.nuevo();
            encuesta.set_id_encuesta(new IdEncuesta(idInformante.id_asignacion, idInformante.correlativo, preg.getId(), 1));
            String mensaje = encuesta.isValid(preg.getCod(), preg.getCodResp(), preg.getResp(), false);
            // Only messages that start with "Error:" block the save. substring(6) strips that
            // six-character prefix, and the question code is put in front, so the dialog reads
            // "P01: text".
            if (mensaje.startsWith("Error:")) {
                errorMessage(null, "Error!", Html.fromHtml(preg.getCod() + ": " + mensaje.substring(6)));
                return;
            }
            descripcion.append(descripcion.length() == 0 ? "" : " - ").append(preg.getResp());
        }
        Informante informante = new Informante();
        // A correlativo of 0 means the informant does not exist yet. The UPM is looked up from the
        // asignación before the record is built.
        if (idInformante.correlativo == 0) {
            int idUpm = Asignacion.getUpm(idInformante.id_asignacion);
            informante.nuevo();
            informante.set_id_informante(idInformante);
            // Without a parent correlativo above 0, no parent link is stored.
            if (idPadre.correlativo > 0) {
                informante.set_id_informante_padre(idPadre);
            }
            informante.set_id_nivel(idNivel);
            informante.set_descripcion(descripcion.toString());
            informante.set_usucre(Usuario.getLogin());
            informante.set_id_usuario(Usuario.getUsuario());
            informante.set_id_upm(idUpm);
            // At level 1, orden is the UPM's boleta count plus one: with 3 boletas it becomes 4.
            // guardar() returns the new id, which later lines use.
            if (idNivel == 1) {
                if (codigo >= 0) {
                    informante.set_codigo(String.valueOf(codigo));
                }
                informante.set_orden(Informante.contarBoletas(idUpm) + 1);
                idInformante = informante.guardar();
            } else {
                // At other levels, codigo is the parent's highest code plus one: a maximum of 5
                // gives "6". The record is saved under idPadre.
                informante.set_codigo(String.valueOf(Upm.getMaximoCodigo(idPadre) + 1));
                idInformante = informante.guardar(idPadre);
            }
        } else if (informante.abrir(idInformante)) {
            informante.editar();
            informante.set_descripcion(descripcion.toString());
            informante.guardar();
            informante.free();
        }
        // Ends up holding the id of the last question in the list. It stays 0 if the list is
        // empty.
        int idPregunta = 0;
        for (PreguntaView preg : preguntas) {
            IdEncuesta idEncuesta = new IdEncuesta(idInformante.id_asignacion, idInformante.correlativo, preg.getId(), 1);
            Encuesta encuesta = new Encuesta();
            // An existing row 1 is edited and stamped with usumod and fecmod in Unix seconds.
            // Otherwise a new row is created with usucre.
            if (encuesta.abrir(idEncuesta.where(), null)) {
                encuesta.editar();
                encuesta.set_usumod(Usuario.getLogin());
                encuesta.set_fecmod(System.currentTimeMillis() / 1000L);
            } else {
                encuesta.nuevo();
                encuesta.set_id_encuesta(idEncuesta);
                encuesta.set_usucre(Usuario.getLogin());
            }
            // getIdResp is narrowed to int before it is stored.
            encuesta.set_id_respuesta((int) preg.getIdResp());
            encuesta.set_codigo_respuesta(preg.getCodResp());
            encuesta.set_respuesta(preg.getResp());
            encuesta.set_observacion(preg.getObservacion());
            encuesta.set_apiestado(preg.getEstado());
            // Movil.getGPS is read as "latitude;longitude": index 0 is stored as latitud and index
            // 1 as longitud. It is called once for each part.
            encuesta.set_latitud(Movil.getGPS().split(";")[0]);
            encuesta.set_longitud(Movil.getGPS().split(";")[1]);
            encuesta.guardar();
            encuesta.free();
            idPregunta = preg.getId();
        }
        // If Flujo returns a positive idSiguiente, that question opens at its fila. Otherwise the
        // informant list opens, with the UPM taken from the saved informant.
        Siguiente siguiente = new Flujo().siguiente(idInformante, idPregunta);
        if (siguiente.idSiguiente > 0) {
            irEncuesta(new IdEncuesta(idInformante.id_asignacion, idInformante.correlativo, siguiente.idSiguiente, siguiente.fila), idNivel);
        } else {
            irInformante(idInformante.id_asignacion, Informante.getUpm(idInformante), idNivel, idPadre);
        }
        // Closes this window after the next screen has been started, so Back does not return to
        // the saved form.
        finish();
    }

    /**
     * Leaves without validating or saving anything and returns to the informant list of the
     * asignación's UPM.
     */
    @Override
    public void onBackPressed() {
        irInformante(idInformante.id_asignacion, Asignacion.getUpm(idInformante.id_asignacion), idNivel, idPadre);
        finish();
    }
}
