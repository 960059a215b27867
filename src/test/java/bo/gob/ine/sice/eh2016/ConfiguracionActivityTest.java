package bo.gob.ine.sice.eh2016;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import bo.gob.ine.sice.eh2016.herramientas.Parametros;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracionActivityTest {

    @Test
    public void elTamanoDeLetraElegidoSeGuardaYSeAplica() {
        ConfiguracionActivity activity = Pantalla.abrir(ConfiguracionActivity.class, null);
        ListView list = activity.findViewById(R.id.list_view);
        assertTrue(Pantalla.texto(list.getAdapter().getView(1, null, list)).startsWith("Tamaño de letra: Mediano"));
        assertEquals(20f, Parametros.FONT_PREG, 0.01f);
        list.getAdapter().getView(1, null, list).performClick();
        assertTrue(Pantalla.mensaje().contains("Pequeño\nMediano\nGrande"));
        ViewGroup contenido = (ViewGroup) ((ViewGroup) shadowOf(Pantalla.dialogo()).getView()).getChildAt(0);
        ((RadioGroup) contenido.getChildAt(1)).check(3);
        Pantalla.pulsar(BUTTON_POSITIVE);
        assertTrue(Pantalla.texto(list.getAdapter().getView(1, null, list)).startsWith("Tamaño de letra: Grande"));
        assertEquals(23f, Parametros.FONT_PREG, 0.01f);
        assertEquals(16f * 1.15f, Parametros.FONT_OBS, 0.01f);
        activity = Pantalla.abrir(ConfiguracionActivity.class, null);
        list = activity.findViewById(R.id.list_view);
        assertTrue(Pantalla.texto(list.getAdapter().getView(1, null, list)).startsWith("Tamaño de letra: Grande"));
    }
}
