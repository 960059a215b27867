/*
 * Photo question. A button hands the system camera a file path built from the informant's
 * assignment, correlative and question code, and the image is shown whenever that file exists. The
 * answer depends only on whether the file exists, so the image is refreshed each time the window
 * regains focus, as it does when the camera closes.
 */
package bo.gob.ine.sice.eh2016.preguntas;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import bo.gob.ine.sice.eh2016.entidades.IdInformante;
import bo.gob.ine.sice.eh2016.herramientas.Parametros;

import java.io.File;

/**
 * Fotografía tomada con la cámara en DIR_FOTO/asignacion_correlativo_pregunta.jpg; se muestra al
 * volver a la boleta. Con foto: codigo_respuesta 1 y respuesta el nombre del archivo.
 */
public class Foto extends PreguntaView {
    private File archivo;
    private ImageView imgFoto;

    public Foto(Context context, int id, Integer idSeccion, String cod, String pregunta, IdInformante idInformante, String ayuda) {
        super(context, id, cod, pregunta, 0, ayuda);
        // The same informant and question always produce the same path, so a retake targets the
        // same file.
        archivo = new File(Parametros.DIR_FOTO + idInformante.id_asignacion + "_" + idInformante.correlativo + "_" + cod + ".jpg");
        Button btnFoto = new Button(context);
        btnFoto.setText("Tomar foto");
        btnFoto.setTextSize(Parametros.FONT_RESP);
        btnFoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creates the photo folder before the camera is asked to write into it.
                archivo.getParentFile().mkdirs();
                // Sin FileProvider la cámara recibe una ruta file://, que StrictMode prohíbe por defecto.
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(archivo));
                getContext().startActivity(intent);
            }
        });
        addView(btnFoto);
        imgFoto = new ImageView(context);
        imgFoto.setAdjustViewBounds(true);
        addView(imgFoto);
        mostrar();
    }

    private void mostrar() {
        if (archivo.exists()) {
            BitmapFactory.Options opciones = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height, one sixteenth of the pixels, to keep
            // the displayed bitmap small.
            opciones.inSampleSize = 4;
            imgFoto.setImageBitmap(BitmapFactory.decodeFile(archivo.getPath(), opciones));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Focus comes back when the camera activity closes, which is when a new photo may be on
        // disk.
        if (hasWindowFocus) {
            mostrar();
        }
    }

    @Override
    protected String leerCodResp() {
        // The file's presence is the answer, so removing the file makes the question unanswered
        // again.
        return archivo.exists() ? "1" : null;
    }

    @Override
    protected String leerResp() {
        return archivo.exists() ? archivo.getName() : null;
    }

    @Override
    protected void ponerResp(String value) {
        // La respuesta es el archivo mismo.
    }
}
