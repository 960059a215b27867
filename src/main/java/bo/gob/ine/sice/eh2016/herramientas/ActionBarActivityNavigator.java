/*
 * Starts each screen of the app with an Intent whose extras carry the identifiers that screen
 * needs, and each method here only builds that Intent and calls startActivity on the current
 * activity. Composite identifiers travel as the int arrays produced by toArray. An absent parent
 * is sent through padre as {0, 0}, so the "IdPadre" extra always holds an array. Extras are
 * matched by their exact key string on the receiving side, so keys such as "IdNivel" must keep the
 * same spelling there.
 */
package bo.gob.ine.sice.eh2016.herramientas;

import android.content.Intent;

import bo.gob.ine.sice.eh2016.ConfiguracionActivity;
import bo.gob.ine.sice.eh2016.ConsistenciaActivity;
import bo.gob.ine.sice.eh2016.EncuestaActivity;
import bo.gob.ine.sice.eh2016.EncuestaInicialActivity;
import bo.gob.ine.sice.eh2016.InformanteActivity;
import bo.gob.ine.sice.eh2016.MainActivity;
import bo.gob.ine.sice.eh2016.ObservacionActivity;
import bo.gob.ine.sice.eh2016.ResumenActivity;
import bo.gob.ine.sice.eh2016.entidades.IdEncuesta;
import bo.gob.ine.sice.eh2016.entidades.IdInformante;

/**
 * Abre las pantallas con los datos que cada una lee al empezar. Un padre null va como {0, 0}.
 */
public class ActionBarActivityNavigator extends ActionBarActivityMessage {

    /**
     * Lets callers pass null for the parent while the receiving screen still gets a two-element
     * array; a non-null parent gives whatever its toArray returns.
     */
    private int[] padre(IdInformante idPadre) {
        return idPadre == null ? new int[]{0, 0} : idPadre.toArray();
    }

    public void irPrincipal() {
        startActivity(new Intent(this, MainActivity.class));
    }

    public void irInformante(int idAsignacion, int idUpm, int idNivel, IdInformante idPadre) {
        Intent intent = new Intent(this, InformanteActivity.class);
        intent.putExtra("IdAsignacion", idAsignacion);
        intent.putExtra("IdUpm", idUpm);
        intent.putExtra("IdNivel", idNivel);
        intent.putExtra("IdPadre", padre(idPadre));
        startActivity(intent);
    }

    public void irEncuesta(IdEncuesta idEncuesta, int idNivel) {
        Intent intent = new Intent(this, EncuestaActivity.class);
        // Unlike the parent, idEncuesta is not checked for null, because toArray is called on it
        // directly.
        intent.putExtra("IdEncuesta", idEncuesta.toArray());
        intent.putExtra("IdNivel", idNivel);
        startActivity(intent);
    }

    public void irEncuestaInicial(IdInformante idInformante, int idNivel, IdInformante idPadre, long codigo) {
        Intent intent = new Intent(this, EncuestaInicialActivity.class);
        // idInformante is required and is dereferenced directly; only idPadre may be null, and it
        // goes through padre.
        intent.putExtra("IdInformante", idInformante.toArray());
        intent.putExtra("IdNivel", idNivel);
        intent.putExtra("IdPadre", padre(idPadre));
        intent.putExtra("Codigo", codigo);
        startActivity(intent);
    }

    public void irResumen(IdInformante idInformante, int idSeccion) {
        Intent intent = new Intent(this, ResumenActivity.class);
        // The same applies here and to idBoleta in irConsistencia: a null identifier fails before
        // the screen is started.
        intent.putExtra("IdInformante", idInformante.toArray());
        intent.putExtra("IdSeccion", idSeccion);
        startActivity(intent);
    }

    public void irConsistencia(IdInformante idBoleta) {
        Intent intent = new Intent(this, ConsistenciaActivity.class);
        intent.putExtra("IdBoleta", idBoleta.toArray());
        startActivity(intent);
    }

    public void irObservacion() {
        startActivity(new Intent(this, ObservacionActivity.class));
    }

    public void irConfiguracion() {
        startActivity(new Intent(this, ConfiguracionActivity.class));
    }
}
