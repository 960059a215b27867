/*
 * Lists UPM workloads from maps keyed codigo, nombre, carga, qBoletasElaboradas,
 * qBoletasConcluidas and activo, and filters them by typed text. ItemFilter searches dataView and
 * publishes the matches into filteredDataView, which getCount, getItem and getView read.
 * refreshData points both lists at the new data, so it drops any active filter. Clicks and long
 * clicks go to the host Activity by position when it implements AdapterEvents, and a click counts
 * only if the shared SwipeDetector saw no swipe. An empty list still shows one notice row.
 */
package bo.gob.ine.sice.eh2016.adaptadores;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import bo.gob.ine.sice.eh2016.R;
import bo.gob.ine.sice.eh2016.herramientas.Parametros;

import java.util.ArrayList;
import java.util.Map;

/**
 * Cargas de trabajo (UPM) del usuario, con búsqueda; dataView tiene todas las filas y
 * filteredDataView las que se muestran.
 */
public class MainAdapter extends BaseAdapter implements Filterable {
    /**
     * The full list, which is always the source that ItemFilter searches.
     */
    private ArrayList<Map<String, Object>> dataView;
    /**
     * Starts as the same list object as dataView. The positions reported to AdapterEvents index
     * into this list.
     */
    private ArrayList<Map<String, Object>> filteredDataView;
    private LayoutInflater inflater = null;
    private Activity activity = null;
    /**
     * One detector is shared by every row, and it is attached as the touch listener when a row is
     * first inflated.
     */
    private SwipeDetector swipeDetector;
    private ItemFilter mFilter = new ItemFilter();

    public MainAdapter(Activity activity, ArrayList<Map<String, Object>> dataView) {
        this.dataView = dataView;
        this.filteredDataView = dataView;
        this.activity = activity;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.swipeDetector = new SwipeDetector();
    }

    /**
     * Replaces both lists with the new data and redraws, clearing any filtered view.
     */
    public void refreshData(ArrayList<Map<String, Object>> data) {
        this.dataView = data;
        this.filteredDataView = data;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public int getCount() {
        // Returns 1 for an empty list so that the notice row is drawn. For example, 0 rows give 1
        // and 5 rows give 5.
        return this.filteredDataView.size() <= 0 ? 1 : this.filteredDataView.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredDataView.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its holder in the tag. Text sizes from Parametros and the hidden
        // list_* views are applied only when the row is first inflated.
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
        // Listeners are set again on every bind because a recycled row may have come from the
        // notice branch, which removes them.
        if (this.filteredDataView.size() > 0) {
            Map<String, Object> objView = this.filteredDataView.get(position);
            // A codigo of 1203 with carga 2 shows "1203 (CARGA: 2)".
            holder.txtValor.setText(objView.get("codigo") + " (CARGA: " + objView.get("carga") + ")");
            holder.txtDescripcion.setText(Html.fromHtml(objView.get("nombre")
                    + "<br><b>ELABORADAS:</b> " + objView.get("qBoletasElaboradas")
                    + " <b>CONCLUIDAS:</b> " + objView.get("qBoletasConcluidas")));
            holder.txtEstado.setVisibility(View.VISIBLE);
            // activo is compared as text, so both the Integer 1 and the String "1" show ACTIVA.
            // Any other value, including null, shows INACTIVA.
            if (String.valueOf(objView.get("activo")).equals("1")) {
                holder.txtEstado.setText("ACTIVA");
                holder.txtEstado.setBackgroundColor(activity.getResources().getColor(R.color.colorSucess));
            } else {
                holder.txtEstado.setText("INACTIVA");
                holder.txtEstado.setBackgroundColor(activity.getResources().getColor(R.color.colorError));
            }
            vi.setOnClickListener(new OnItemClickListener(position));
            vi.setOnLongClickListener(new OnLongItemClickListener(position));
        } else {
            // Fila de aviso, sin eventos.
            holder.txtValor.setText("Sin cargas de trabajo.");
            holder.txtDescripcion.setText("");
            holder.txtEstado.setVisibility(View.GONE);
            vi.setOnClickListener(null);
            vi.setOnLongClickListener(null);
            vi.setLongClickable(false);
        }
        return vi;
    }

    public static class ViewHolder {
        public TextView txtValor;
        public TextView txtDescripcion;
        public TextView txtEstado;
    }

    /**
     * onLongClick returns true, so the long press is consumed even when the Activity does not
     * implement AdapterEvents.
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
            // Taps that end a swipe are ignored, so swiping a row does not also open it.
            if (swipeDetector.getAction() == SwipeDetector.Action.None && activity instanceof AdapterEvents) {
                AdapterEvents sct = (AdapterEvents) activity;
                sct.onItemClick(mPosition);
            }
        }
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<Map<String, Object>> originalData = dataView;
            final ArrayList<Map<String, Object>> newData = new ArrayList<Map<String, Object>>(originalData.size());
            String comparar = constraint.toString().toLowerCase();
            for (Map<String, Object> value : originalData) {
                String texto = (value.get("codigo") + " " + value.get("nombre") + " " + value.get("carga")).toLowerCase();
                if (texto.contains(comparar)) {
                    newData.add(value);
                }
            }
            results.values = newData;
            results.count = newData.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and swaps in the matches before redrawing.
            filteredDataView = (ArrayList<Map<String, Object>>) results.values;
            notifyDataSetChanged();
        }
    }
}
