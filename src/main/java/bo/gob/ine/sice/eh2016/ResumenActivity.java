/*
 * Shows the summary rows of one informant and section, and turns taps on those rows into
 * navigation to another summary, the informant list or a survey question. onCreate reads the
 * informant and section from the intent and loads the rows into valores through
 * Informante.resumen; ResumenAdapter draws them. The adapter's AdapterEvents callbacks pass back a
 * position that indexes valores, so the list and valores must keep the same order. Before a
 * question opens, the row's owner and the form's state are checked. For a form marked incomplete
 * or concluded, the chosen row waits in inf until a confirmation dialog or access-code dialog
 * calls continuar.
 */
package bo.gob.ine.sice.eh2016;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bo.gob.ine.sice.eh2016.adaptadores.AdapterEvents;
import bo.gob.ine.sice.eh2016.adaptadores.ResumenAdapter;
import bo.gob.ine.sice.eh2016.entidades.Estado;
import bo.gob.ine.sice.eh2016.entidades.IdEncuesta;
import bo.gob.ine.sice.eh2016.entidades.IdInformante;
import bo.gob.ine.sice.eh2016.entidades.Informante;
import bo.gob.ine.sice.eh2016.entidades.Proyecto;
import bo.gob.ine.sice.eh2016.entidades.Seccion;
import bo.gob.ine.sice.eh2016.entidades.Usuario;
import bo.gob.ine.sice.eh2016.herramientas.ActionBarActivityNavigator;

import java.util.ArrayList;
import java.util.Map;

public class ResumenActivity extends ActionBarActivityNavigator implements AdapterEvents {
    /**
     * Current informant; the click handlers may replace it with its parent when a section sits one
     * level higher than the informant.
     */
    private IdInformante idInformante;
    /**
     * Section being summarised; irResumen receives -1 instead of this id when the same section is
     * tapped again.
     */
    private int idSeccion;
    /**
     * Rows from Informante.resumen, one map per row; onItemClick and onLongItemClick read it by
     * adapter position.
     */
    private ArrayList<Map<String, Object>> valores = new ArrayList<Map<String, Object>>();

    private ListView list;
    /**
     * Row saved before a confirmation or code dialog opens, so continuar can still read it after
     * the user answers.
     */
    private Map<String, Object> inf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resumen);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_activity);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        list = (ListView) findViewById(R.id.list_view);

        Bundle bundle = this.getIntent().getExtras();
        // The extras must hold an int array under IdInformante and an int under IdSeccion; with no
        // extras getExtras returns null and this line throws.
        idInformante = new IdInformante(bundle.getIntArray("IdInformante"));
        idSeccion = bundle.getInt("IdSeccion");
        cargarListado();
    }

    private void cargarListado() {
        try {
            Informante informante = new Informante();
            // Any exception from the query or the adapter is caught below, logged and shown as an
            // error dialog, and the list then stays without an adapter.
            valores = informante.resumen(idInformante, idSeccion);
            ResumenAdapter adapter = new ResumenAdapter(this, valores);
            list.setAdapter(adapter);
        } catch (Exception exp) {
            exp.printStackTrace();
            errorMessage(null, "Error!", Html.fromHtml("No se pudo cargar el resumen."));
        }
    }

    /**
     * Reads the row saved in inf. If mostrar_ventana is 0 it opens that exact question; otherwise
     * it opens the informant's starting screen. It is reached through the name continuar passed to
     * decisionMessage, or after a correct access code.
     */
    public void continuar() {
        if ((int) inf.get("mostrar_ventana") == 0) {
            // The casts expect Integer values in the map; a missing key gives null and the
            // unboxing throws.
            IdEncuesta idEnc = new IdEncuesta((int) inf.get("id_asignacion"), (int) inf.get("correlativo"), (int) inf.get("id_pregunta"), (int) inf.get("fila"));
            int idNiv = (int) inf.get("id_nivel");
            irEncuesta(idEnc, idNiv);
            finish();
        } else {
            Informante informante = new Informante();
            // The informant is opened from the row's assignment and correlativo, not from the
            // idInformante field.
            if (informante.abrir(new IdInformante((int) inf.get("id_asignacion"), (int) inf.get("correlativo")))) {
                irEncuestaInicial(informante.get_id_informante(), informante.get_id_nivel(), informante.get_id_informante_padre(), -1);
            } else {
                errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
            }
            // Released whether or not abrir found the informant.
            informante.free();
        }
    }

    /**
     * Asks for an access code before a concluded form can be reopened; a correct code leads to
     * continuar with the row already in inf.
     */
    public void continuarConcluido() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Setting Dialog Title
        alertDialog.setTitle("Codigo");

        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        TextView textMensaje = new TextView(this);
        textMensaje.setText("Introduzca código de acceso:");
        linearLayout.addView(textMensaje);
        final EditText cod = new EditText(this);
        cod.setSingleLine();

        linearLayout.addView(cod);

        alertDialog.setView(linearLayout);
        // Not cancelable, so the dialog closes only through its two buttons.
        alertDialog.setCancelable(false);

        // On pressing accept button
        alertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Exact comparison with no trimming, so a trailing space makes the code fail.
                if (cod.getText().toString().equals(Proyecto.getCodigoDesbloqueo())) {
                    continuar();
                } else {
                    errorMessage(null, "Error!", Html.fromHtml("Código incorrecto."));
                }
            }
        });
        // on pressing cancel button
        alertDialog.setNegativeButton("Cancelar", null);
        // Showing Alert Message
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Keeps a row if it has no id_asignacion and id_seccion 340, or if it has no nro_respuestas.
     * Example: {id_asignacion null, id_seccion 12, nro_respuestas 3} is dropped, while the same
     * row with id_seccion 340 is kept.
     */
    public void filtrarSeccion() {
        ArrayList<Map<String, Object>> newValores = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> map : valores) {
            if (map.get("id_asignacion") == null && (int) map.get("id_seccion") == 340) {
                newValores.add(map);
            } else if (map.get("nro_respuestas") == null) {
                newValores.add(map);
            }
        }
        valores = newValores;
    }

    @Override
    public void onItemClick(int mPosition) {
        try {
            Map<String, Object> values = valores.get(mPosition);
            if (values.get("id_pregunta") == null) {
                Seccion seccion = new Seccion();
                if (seccion.abrir((int) values.get("id_seccion"))) {
                    if (values.get("id_asignacion") == null) {
                        Informante informante = new Informante();
                        if (informante.abrir(idInformante)) {
                            if (informante.get_id_nivel() > seccion.get_id_nivel()) {
                                idInformante = informante.get_id_informante_padre();
                                informante.free();
                                informante.abrir(idInformante);
                            }
                            if (informante.get_id_nivel().intValue() == seccion.get_id_nivel().intValue()) {
                                // Tapping the section already shown passes -1; any other section
                                // passes its own id.
                                if(idSeccion == seccion.get_id_seccion()){
                                    irResumen(idInformante, -1);
                                }else{
                                    irResumen(idInformante, seccion.get_id_seccion());
                                }
                                finish();
                            } else {
                                irInformante(informante.get_id_informante().id_asignacion, Informante.getUpm(informante.get_id_informante()), seccion.get_id_nivel(), informante.get_id_informante());
                                finish();
                            }
                        } else {
                            errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
                        }
                        informante.free();
                    } else {
                        irResumen(new IdInformante((int) values.get("id_asignacion"), (int) values.get("correlativo")), seccion.get_id_seccion());
                        finish();
                    }
                } else {
                    errorMessage(null, "Error!", Html.fromHtml("No se encontró la seccion."));
                }
                seccion.free();
            } else {
                Informante informante = new Informante();
                if (informante.abrir(idInformante)) {
                    // Becomes true only for an informant below level 1 whose parent is ELABORADO
                    // or EDITADO; this lets the child open even when its own state is neither.
                    boolean flag = false;
                    if (informante.get_id_nivel() > 1) {
                        Informante informantePadre = new Informante();
                        if (informantePadre.abrir(informante.get_id_informante_padre())) {
                            if (informantePadre.get_apiestado() == Estado.ELABORADO || informantePadre.get_apiestado() == Estado.EDITADO) {
                                flag = true;
                            }
                        }
                        informantePadre.free();
                    }
                    // Only the user who owns the row may open it; anyone else gets a message with
                    // the owner's name.
                    if ((int) values.get("id_usuario") == Usuario.getUsuario()) {
                        if (informante.get_apiestado() == Estado.ELABORADO || informante.get_apiestado() == Estado.EDITADO || flag) {
                            if ((int) values.get("mostrar_ventana") == 0) {
                                IdEncuesta idEnc = new IdEncuesta((int) values.get("id_asignacion"), (int) values.get("correlativo"), (int) values.get("id_pregunta"), (int) values.get("fila"));
                                int idNiv = (int) values.get("id_nivel");
                                irEncuesta(idEnc, idNiv);
                            } else {
                                irEncuestaInicial(informante.get_id_informante(), informante.get_id_nivel(), informante.get_id_informante_padre(), -1);
                            }
                            finish();
                        } else {
                            // INCOMPLETO asks for confirmation and CONCLUIDO asks for a code, both
                            // after saving the row in inf; any other state does nothing.
                            switch (informante.get_apiestado()) {
                                case INCOMPLETO:
                                    inf = values;
                                    decisionMessage("continuar", null, "¿Continuar?", Html.fromHtml("La boleta se marcó como incompleta.<br/>Si continúa volverá al estado encuestando.<br/>¿Desea continuar?"));
                                    break;
                                case CONCLUIDO:
                                    inf = values;
                                    continuarConcluido();
                                    break;
                            }
                        }
                    } else {
                        Usuario usuario = new Usuario();
                        if (usuario.abrir((int) values.get("id_usuario"))) {
                            errorMessage(null, "Error!", Html.fromHtml("Solo " + usuario.get_nombre() + " " + usuario.get_paterno() + " puede editar."));
                        } else {
                            errorMessage(null, "Error!", Html.fromHtml("No se encontró el usuario."));
                        }
                        usuario.free();
                    }
                } else {
                    errorMessage(null, "Error!", Html.fromHtml("No existe el informante."));
                }
                informante.free();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onLongItemClick(int mPosition) {
        Map<String, Object> values = valores.get(mPosition);
        if (values.get("id_pregunta") == null && values.get("id_informante") == null) {
            Seccion seccion = new Seccion();
            if (seccion.abrir((int) values.get("id_seccion"))) {
                Informante informante = new Informante();
                if (informante.abrir(idInformante)) {
                    if (informante.get_id_nivel() > seccion.get_id_nivel()) {
                        idInformante = informante.get_id_informante_padre();
                        informante.free();
                        informante.abrir(idInformante);
                    }
                    // Both objects are freed before the early return because the free calls at the
                    // end of the method are skipped.
                    if (informante.get_apiestado() == Estado.CONCLUIDO) {
                        errorMessage(null, "Error!", Html.fromHtml("La boleta fue concluída."));
                        informante.free();
                        seccion.free();
                        return;
                    }
                    if (informante.get_id_nivel().intValue() == seccion.get_id_nivel().intValue() && seccion.get_abierta() == 1) {
                        int idPregunta = seccion.getPrimeraPregunta(seccion.get_id_seccion());
                        // Always starts at fila 1 of the section's first question.
                        irEncuesta(new IdEncuesta(idInformante.id_asignacion, idInformante.correlativo, idPregunta, 1), informante.get_id_nivel());
                        finish();
                    }
                } else {
                    errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
                }
                informante.free();
            } else {
                errorMessage(null, "Error!", Html.fromHtml("No se encontró la sección."));
            }
            seccion.free();
        }
    }

    @Override
    public void onBackPressed() {
        int idUpm;
        int idNiv;
        IdInformante idPad;
        int idAs;
        Informante informante = new Informante();
        if (informante.abrir(idInformante)) {
            idUpm = Informante.getUpm(informante.get_id_informante());
            idNiv = informante.get_id_nivel();
            idPad = informante.get_id_informante_padre();
            idAs = informante.get_id_informante().id_asignacion;
            // The values are copied into locals first, because they are read after free.
            informante.free();
            irInformante(idAs, idUpm, idNiv, idPad);
            finish();
        } else {
            errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
        }
    }
}
