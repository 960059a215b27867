/*
 * Lists informants from the previous survey and copies the tapped one into the current assignment,
 * together with its answers, its child informants and their answers. The intent extras give the
 * UPM, the level and two parent ids. With no parent (correlativo 0) the list holds every previous
 * informant of the UPM for the user; otherwise it holds the residents under the previous parent. A
 * tap on a row with correlativo 0 opens a blank initial survey, and any other row copies the
 * record tree and then returns to the informant list. Back also returns to that list, and long
 * clicks and swipes only show a not-implemented message.
 */
package bo.gob.ine.sice.eh2016;

import android.os.Bundle;
import android.text.Html;
import android.widget.ListView;

import bo.gob.ine.sice.eh2016.adaptadores.AdapterEvents;
import bo.gob.ine.sice.eh2016.adaptadores.AdapterMove;
import bo.gob.ine.sice.eh2016.adaptadores.InformanteAnteriorAdapter;
import bo.gob.ine.sice.eh2016.entidades.Asignacion;
import bo.gob.ine.sice.eh2016.entidades.Encuesta;
import bo.gob.ine.sice.eh2016.entidades.EncuestaAnterior;
import bo.gob.ine.sice.eh2016.entidades.Estado;
import bo.gob.ine.sice.eh2016.entidades.IdEncuesta;
import bo.gob.ine.sice.eh2016.entidades.IdInformante;
import bo.gob.ine.sice.eh2016.entidades.Informante;
import bo.gob.ine.sice.eh2016.entidades.InformanteAnterior;
import bo.gob.ine.sice.eh2016.entidades.Usuario;
import bo.gob.ine.sice.eh2016.herramientas.ActionBarActivityNavigator;

import java.util.ArrayList;
import java.util.Map;

/**
 * Muestra un listado de Informantes de la encuesta anterior
 */
public class InformanteAnteriorActivity extends ActionBarActivityNavigator implements AdapterEvents, AdapterMove {

    /**
     * These are the rows shown in the list; onItemClick reads the tapped row by the same position.
     */
    private ArrayList<Map<String, Object>> valores = new ArrayList<>();
    private int idUpm;
    private int idNivel;
    /**
     * This is the parent in the current survey; correlativo 0 means there is no parent.
     */
    private IdInformante idPadre;
    /**
     * This is the parent id in the previous survey, used to fetch its residents.
     */
    private IdInformante idPadreAnterior;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informante_anterior);
        list = (ListView) findViewById(R.id.list_view);
        Bundle bundle = getIntent().getExtras();
        idUpm = bundle.getInt("IdUpm");
        idNivel = bundle.getInt("IdNivel");
        idPadre = new IdInformante(bundle.getIntArray("IdPadre"));
        idPadreAnterior = new IdInformante(bundle.getIntArray("IdPadreAnterior"));

        // Levels other than 1 and 2 keep the default title.
        switch (idNivel) {
            case 1:
                getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_informante_anterior_nivel1));
            break;
            case 2:
                getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_informante_anterior_nivel2));
            break;
            default: break;
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_activity);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        cargarListado();
    }

    private void cargarListado() {
        try {
            InformanteAnterior informanteAnterior = new InformanteAnterior();
            // For example, an IdPadre with correlativo 0 loads all previous informants of idUpm
            // for the user, while correlativo 3 loads the residents of idPadreAnterior.
            if (idPadre.correlativo == 0) {
                valores = informanteAnterior.obtenerListado(idUpm, Usuario.getUsuario());
            } else {
                valores = informanteAnterior.obtenerResidente(idPadreAnterior);
            }
            // The adapter gets the same list, so its row positions match valores.
            InformanteAnteriorAdapter adapter = new InformanteAnteriorAdapter(this, valores, null, idNivel);
            list.setAdapter(adapter);
        } catch (Exception exp) {
            // On failure the error is only printed, and the list gets no new adapter.
            exp.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onItemClick(int mPosition) {
        try {
            Map<String, Object> values = valores.get(mPosition);
            // The tapped informant is identified by assignment and correlativo; both are cast
            // straight to int, so a missing key throws and ends in the catch below.
            IdInformante idInformante = new IdInformante(
                    (int) values.get("id_asignacion"), (int) values.get("correlativo"));
            Integer id_asignacion = Asignacion.getAsignacion(idUpm, Usuario.getUsuario());
            // null means the UPM has no assignment for this user, so nothing is copied.
            if (id_asignacion == null) {
                errorMessage(null, "Error!", Html.fromHtml("UPM no asignada."));
            } else if (idInformante.correlativo == 0) {
                // A row with correlativo 0 is not copied; a blank initial survey opens under the
                // current assignment instead.
                irEncuestaInicial(new IdInformante(id_asignacion, 0), idNivel, idPadre, -1L);
                finish();
            } else {
                //añade al informante y copia todo su árbol de respuestas
                Informante informante = new Informante();
                // nuevo() has to succeed before the setters are used; if it fails, nothing is
                // copied and an error is shown.
                if (informante.nuevo()) {
                    informante.set_id_informante(new IdInformante(id_asignacion, 0));
                    // A parent is set only when one exists, meaning correlativo is above 0.
                    if (idPadre.correlativo > 0) {
                        informante.set_id_informante_padre(idPadre);
                    }
                    informante.set_id_nivel(idNivel);
                    String codigo;
                    // Level 1 keeps the previous code and other levels get the fixed code "999";
                    // the previous code is still stored as codigo_anterior.
                    if (idNivel == 1) {
                        codigo = (String) values.get("codigo");
                    } else {
                        codigo = "999";
                    }
                    informante.set_codigo(codigo);
                    informante.set_descripcion((String) values.get("descripcion"));
                    informante.set_usucre(Usuario.getLogin());
                    informante.set_id_usuario(Usuario.getUsuario());
                    informante.set_id_informante_anterior(idInformante);
                    informante.set_codigo_anterior((String) values.get("codigo"));
                    informante.set_id_upm(idUpm);
                    // orden is parsed from its text form, so a non-numeric value throws and
                    // reaches the catch.
                    informante.set_orden(Integer.parseInt(values.get("orden").toString()));
                    IdInformante idInformanteNuevo;
                    //Guarda informante
                    if (idNivel == 1) {
                        idInformanteNuevo = informante.guardar();
                    } else {
                        idInformanteNuevo = informante.guardar(idPadre);
                    }

                    //Respuestas del informante anterior
                    ArrayList<Map<String, Object>> encuestaAnterior =
                            new EncuestaAnterior().obtenerListado("id_asignacion = " + values.get("id_asignacion") +
                                            " AND correlativo = " + values.get("correlativo"), "id_last");
                    // One Encuesta object is reused, and nuevo() is called before each answer is
                    // filled and saved.
                    Encuesta encuesta = new Encuesta();
                    //Guarda respuestas
                    for (Map<String, Object> enc_encuesta : encuestaAnterior) {
                        if (encuesta.nuevo()) {
                            // Each answer is keyed by the new informant's assignment and
                            // correlativo, the question id and a fixed 1 as the fourth part.
                            encuesta.set_id_encuesta(
                                    new IdEncuesta(idInformanteNuevo.id_asignacion, idInformanteNuevo.correlativo,
                                            (int) enc_encuesta.get("id_pregunta"),
                                            1)
                            );
                            encuesta.set_id_respuesta((Integer) enc_encuesta.get("id_respuesta"));
                            encuesta.set_codigo_respuesta((String) enc_encuesta.get("codigo_respuesta"));
                            encuesta.set_respuesta((String) enc_encuesta.get("respuesta"));
                            encuesta.set_observacion((String) enc_encuesta.get("observacion"));
                            encuesta.set_usucre(Usuario.getLogin());
                            // Copied answers are marked ELABORADO and recorded as created by the
                            // current login.
                            encuesta.set_apiestado(Estado.ELABORADO);
                            encuesta.guardar();
                        } else {
                            // If an answer cannot be started, the rest of this informant's answers
                            // are skipped, but copying the children still goes on.
                            errorMessage(null, "Error!", Html.fromHtml("No se ha podido crear la respuesta."));
                            break;
                        }
                    }

                    //Informantes hijos
                    ArrayList<Map<String, Object>> informanteHijoAnterior =
                            new InformanteAnterior().obtenerListado("id_asignacion_padre = " + values.get("id_asignacion") +
                                            " AND correlativo_padre = " + values.get("correlativo"), "correlativo_padre");

                    Informante informanteHijo = new Informante();
                    //Guarda informantes hijos
                    for (Map<String, Object> enc_informante_hijo : informanteHijoAnterior) {
                        if (informanteHijo.nuevo()) {
                            // Each child is created under the current assignment, attached to the
                            // newly saved informant and always placed at level 2.
                            informanteHijo.set_id_informante(new IdInformante(id_asignacion, 0));
                            informanteHijo.set_id_informante_padre(idInformanteNuevo);
                            informanteHijo.set_id_nivel(2);
                            informanteHijo.set_codigo((String) enc_informante_hijo.get("codigo"));
                            informanteHijo.set_descripcion((String) enc_informante_hijo.get("descripcion"));
                            informanteHijo.set_usucre(Usuario.getLogin());
                            informanteHijo.set_id_usuario(Usuario.getUsuario());
                            informanteHijo.set_id_informante_anterior(new IdInformante(
                                    (int) enc_informante_hijo.get("id_asignacion"),
                                    (int) enc_informante_hijo.get("correlativo"))
                            );
                            informanteHijo.set_codigo_anterior((String) enc_informante_hijo.get("codigo"));
                            informanteHijo.set_id_upm(idUpm);
                            // The child is saved with idPadre, and its returned id is the key for
                            // the child's answers.
                            IdInformante idInformanteHijoNuevo = informanteHijo.guardar(idPadre);

                            //Respuestas del informante hijo
                            ArrayList<Map<String, Object>> encuestaHijoAnterior =
                                    new EncuestaAnterior().obtenerListado("id_asignacion = " + enc_informante_hijo.get("id_asignacion") +
                                                    " AND correlativo = " + enc_informante_hijo.get("correlativo"), "id_last");
                            Encuesta encuestaHijo = new Encuesta();
                            //Guarda respuestas de informantes hijos
                            for (Map<String, Object> enc_encuesta_hijo : encuestaHijoAnterior) {
                                // This loop follows the same rules as the parent's answers: a
                                // fixed 1 as fourth key part, state ELABORADO, and a stop on the
                                // first answer that cannot be started.
                                if (encuestaHijo.nuevo()) {
                                    encuestaHijo.set_id_encuesta(
                                            new IdEncuesta(idInformanteHijoNuevo.id_asignacion, idInformanteHijoNuevo.correlativo,
                                                    (int) enc_encuesta_hijo.get("id_pregunta"),
                                                    1)
                                    );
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
                            // If a child cannot be started, the copy of the remaining children
                            // stops.
                            errorMessage(null, "Error!", Html.fromHtml("No se ha podido crear el producto."));
                            break;
                        }
                    }
                    // Even after an error message above, control returns to the informant list at
                    // the same UPM, level and parent, and this screen closes.
                    irInformante(0, idUpm, idNivel, idPadre);
                    finish();
                } else {
                    errorMessage(null, "Error!", Html.fromHtml("No se ha podido crear el informante."));
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
            // Any exception during the copy, including a failed cast or parse, ends in this single
            // error message.
            errorMessage(null, "Error!", Html.fromHtml("No se pudo copiar el informante."));
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onLongItemClick(int mPosition) {
        errorMessage(null, "Error!", Html.fromHtml("No se implementó."));
    }

    @Override
    public void onBackPressed() {
        // Back opens the informant list with the same UPM, level and parent instead of only
        // closing the screen.
        irInformante(0, idUpm, idNivel, idPadre);
        finish();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onLeft(int mPosition) {
        errorMessage(null, "Error!", Html.fromHtml("No se implementó."));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRight(int mPosition) {
        errorMessage(null, "Error!", Html.fromHtml("No se implementó."));
    }
}
