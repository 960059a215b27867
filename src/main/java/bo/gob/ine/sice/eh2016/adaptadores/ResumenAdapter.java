/*
 * Renders the boleta summary. A map with no id_pregunta is a section header, drawn in bold on a
 * dark background. Any other map is an answer row reading "codigo_pregunta: respuesta". Rows are
 * recycled between both kinds, so each branch sets the text size, typeface, colour and background
 * on every bind. The original text colour, captured at inflate, restores answer rows after a
 * header has recoloured the view. Clicks and long clicks are passed to the host Activity by
 * position when it implements AdapterEvents.
 */
package bo.gob.ine.sice.eh2016.adaptadores;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bo.gob.ine.sice.eh2016.R;
import bo.gob.ine.sice.eh2016.herramientas.Parametros;

import java.util.ArrayList;
import java.util.Map;

/**
 * Resumen de la boleta: filas de sección (sin id_pregunta, en negrita) y filas de respuesta
 * ("codigo_pregunta: respuesta").
 */
public class ResumenAdapter extends BaseAdapter {
    /**
     * The mix of section and answer rows, in display order.
     */
    private ArrayList<Map<String, Object>> dataView;
    private LayoutInflater inflater = null;
    private Activity activity = null;
    private SwipeDetector swipeDetector;

    public ResumenAdapter(Activity activity, ArrayList<Map<String, Object>> dataView) {
        this.dataView = dataView;
        this.activity = activity;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.swipeDetector = new SwipeDetector();
    }

    @Override
    public int getCount() {
        // Returns 1 for an empty list so that the notice row is drawn.
        return this.dataView.size() <= 0 ? 1 : this.dataView.size();
    }

    @Override
    public Object getItem(int position) {
        return dataView.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ViewHolder holder;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.adapter_list_configuracion, null);
            holder = new ViewHolder();
            holder.txtValor = (TextView) vi.findViewById(R.id.list_value);
            // Captured before any header recolours this view, so a recycled row can return to its
            // default colour.
            holder.colorTexto = holder.txtValor.getTextColors();
            vi.findViewById(R.id.list_description).setVisibility(View.GONE);
            vi.setTag(holder);
            vi.setLongClickable(true);
            vi.setOnTouchListener(swipeDetector);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        if (this.dataView.size() > 0) {
            Map<String, Object> objView = this.dataView.get(position);
            // A null or missing id_pregunta marks a section header.
            if (objView.get("id_pregunta") == null) {
                // Sección, como la cabecera de la encuesta.
                holder.txtValor.setText(String.valueOf(objView.get("seccion")));
                holder.txtValor.setTextSize(Parametros.FONT_PREG);
                holder.txtValor.setTypeface(null, Typeface.BOLD);
                holder.txtValor.setTextColor(activity.getResources().getColor(R.color.color_list));
                vi.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimaryDark));
            } else {
                // With codigo_pregunta P05 and a null respuesta, the row shows "P05: ".
                holder.txtValor.setText(objView.get("codigo_pregunta") + ": " + (objView.get("respuesta") == null ? "" : objView.get("respuesta")));
                holder.txtValor.setTextSize(Parametros.FONT_LIST_SMALL);
                holder.txtValor.setTypeface(null, Typeface.NORMAL);
                holder.txtValor.setTextColor(holder.colorTexto);
                vi.setBackgroundColor(activity.getResources().getColor(R.color.color_list));
            }
            vi.setOnClickListener(new OnItemClickListener(position));
            vi.setOnLongClickListener(new OnLongItemClickListener(position));
        } else {
            // Fila de aviso, sin eventos.
            holder.txtValor.setText("Sin respuestas.");
            // The notice row is left without listeners.
            vi.setOnClickListener(null);
            vi.setOnLongClickListener(null);
        }
        return vi;
    }

    public static class ViewHolder {
        public TextView txtValor;
        /**
         * The layout's default text colours, restored on answer rows.
         */
        public ColorStateList colorTexto;
    }

    private class OnLongItemClickListener implements View.OnLongClickListener {
        private int mPosition;

        OnLongItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public boolean onLongClick(View v) {
            if (activity instanceof AdapterEvents) {
                AdapterEvents sct = (AdapterEvents) activity;
                sct.onLongItemClick(mPosition);
            }
            // Always consumes the long press.
            return true;
        }
    }

    private class OnItemClickListener implements View.OnClickListener {
        private int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            // Taps that end a swipe are not forwarded.
            if (swipeDetector.getAction() == SwipeDetector.Action.None && activity instanceof AdapterEvents) {
                AdapterEvents sct = (AdapterEvents) activity;
                sct.onItemClick(mPosition);
            }
        }
    }
}
