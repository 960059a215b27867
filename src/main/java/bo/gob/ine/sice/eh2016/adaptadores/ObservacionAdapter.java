/*
 * Shows observation maps keyed codigo, observacion, feccre and descripcion in the shared list
 * layout. codigo is the title, the observation text and its creation date appear below it, and
 * descripcion fills the state field. Clicks and long clicks are passed to the host Activity by
 * position when it implements AdapterEvents, and taps are ignored while the SwipeDetector reports
 * a swipe. An empty list yields a single notice row with no listeners.
 */
package bo.gob.ine.sice.eh2016.adaptadores;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bo.gob.ine.sice.eh2016.R;
import bo.gob.ine.sice.eh2016.herramientas.Movil;
import bo.gob.ine.sice.eh2016.herramientas.Parametros;

import java.util.ArrayList;
import java.util.Map;

/**
 * Observaciones recientes: código del establecimiento, tipo, texto y fecha.
 */
public class ObservacionAdapter extends BaseAdapter {
    /**
     * The rows to display. getCount, getItem and getView index directly into this list.
     */
    private ArrayList<Map<String, Object>> dataView;
    private LayoutInflater inflater = null;
    private Activity activity = null;
    private SwipeDetector swipeDetector;

    public ObservacionAdapter(Activity activity, ArrayList<Map<String, Object>> dataView) {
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
        // Views and text sizes are set up only on first inflate, and the holder is reused on later
        // binds.
        View vi = convertView;
        final ViewHolder holder;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.adapter_list_informante1, null);
            holder = new ViewHolder();
            holder.txtValor = (TextView) vi.findViewById(R.id.list_value);
            holder.txtValor.setTextSize(Parametros.FONT_LIST_BIG);
            holder.txtDescripcion = (TextView) vi.findViewById(R.id.list_description);
            holder.txtDescripcion.setTextSize(Parametros.FONT_LIST_SMALL);
            holder.txtEstado = (TextView) vi.findViewById(R.id.list_state);
            holder.txtEstado.setTextSize(Parametros.FONT_LIST_SMALL);
            vi.findViewById(R.id.list_orden).setVisibility(View.GONE);
            vi.findViewById(R.id.list_forma_cotizacion).setVisibility(View.GONE);
            vi.findViewById(R.id.list_deshabastecimiento).setVisibility(View.GONE);
            vi.findViewById(R.id.list_productos).setVisibility(View.GONE);
            vi.setBackgroundColor(activity.getResources().getColor(R.color.color_list));
            vi.setTag(holder);
            vi.setLongClickable(true);
            vi.setOnTouchListener(swipeDetector);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        if (this.dataView.size() > 0) {
            Map<String, Object> objView = this.dataView.get(position);
            // String.valueOf turns a missing codigo into the text "null" instead of failing.
            holder.txtValor.setText(String.valueOf(objView.get("codigo")));
            // feccre must be stored as a Long, or the cast fails. Movil.dateExtractor formats it
            // for the italic line under the observation.
            holder.txtDescripcion.setText(Html.fromHtml(objView.get("observacion")
                    + "<br><i>" + Movil.dateExtractor((Long) objView.get("feccre")) + "</i>"));
            // A null descripcion leaves the state field blank.
            holder.txtEstado.setText(objView.get("descripcion") == null ? "" : objView.get("descripcion").toString());
            vi.setOnClickListener(new OnItemClickListener(position));
            vi.setOnLongClickListener(new OnLongItemClickListener(position));
        } else {
            // Fila de aviso, sin eventos.
            holder.txtValor.setText("Sin observaciones.");
            holder.txtDescripcion.setText("");
            holder.txtEstado.setText("");
            // The notice row gets no listeners, and clearing them here also removes those left on
            // a recycled row.
            vi.setOnClickListener(null);
            vi.setOnLongClickListener(null);
        }
        return vi;
    }

    public static class ViewHolder {
        public TextView txtValor;
        public TextView txtDescripcion;
        public TextView txtEstado;
    }

    /**
     * onLongClick returns true in every case, consuming the press.
     */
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
            // A tap is forwarded only when no swipe was detected and the Activity implements
            // AdapterEvents.
            if (swipeDetector.getAction() == SwipeDetector.Action.None && activity instanceof AdapterEvents) {
                AdapterEvents sct = (AdapterEvents) activity;
                sct.onItemClick(mPosition);
            }
        }
    }
}
