/*
 * Shows a filterable list of product rows, each a map of values. The full list stays in dataView,
 * and filteredDataView is what the list displays. ItemFilter searches three text fields of the
 * full list and swaps in a new filtered list, after which the view refreshes. Rows are coloured by
 * the previous situation code, the shortage count and the state. An empty filtered list is still
 * reported as one row, which getView draws as a "Sin productos" placeholder with no listeners.
 * Clicks go through the shared SwipeDetector to AdapterEvents or AdapterMove, if the activity
 * implements them.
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

import bo.gob.ine.sice.eh2016.MyApplication;
import bo.gob.ine.sice.eh2016.R;
import bo.gob.ine.sice.eh2016.herramientas.Parametros;

import java.util.ArrayList;
import java.util.Map;

public class InformanteAdapter2 extends BaseAdapter implements Filterable {
    /**
     * The filter always searches this complete list, so clearing the query brings every row back.
     */
    private ArrayList<Map<String, Object>> dataView;
    /**
     * This starts out as the same list object as dataView and is replaced by each filter run.
     * Positions index this list.
     */
    private ArrayList<Map<String, Object>> filteredDataView;
    private LayoutInflater inflater = null;
    private Activity activity = null;
    /**
     * One detector is shared by every row, and click listeners read the action of the most recent
     * touch.
     */
    private SwipeDetector swipeDetector;

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private ItemFilter mFilter = new ItemFilter();

    public InformanteAdapter2(Activity activity, ArrayList<Map<String, Object>> dataView) {
        this.dataView = dataView;
        this.filteredDataView = dataView;
        this.activity = activity;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.swipeDetector = new SwipeDetector();
    }

    @Override
    public int getCount() {
        // Example: with 0 matching rows the count is 1, for the placeholder, and with 5 rows it is
        // 5.
        return this.filteredDataView.size() <= 0 ? 1 : this.filteredDataView.size();
    }

    @Override
    public Object getItem(int position) {
        // Precondition: the filtered list is not empty. Positions refer to the filtered list.
        return filteredDataView.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the value of the map's first entry in iteration order, cast to int, which
        // requires an Integer. The placeholder row gets 0.
        return this.filteredDataView.size() > 0 ? (int) (this.filteredDataView.get(position).entrySet().iterator().next()).getValue() : 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ViewHolder holder;
        // The holder and text sizes are created only when the view is first inflated, and recycled
        // views reuse them through the tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.adapter_list_informante2, null);
            holder = new ViewHolder();
            holder.txtValor = (TextView) vi.findViewById(R.id.list_value);
            holder.txtValor.setTextSize(Parametros.FONT_LIST_BIG);
            holder.txtDescripcion = (TextView) vi.findViewById(R.id.list_description);
            holder.txtDescripcion.setTextSize(Parametros.FONT_LIST_SMALL);
            holder.txtSituacionMercado = (TextView) vi.findViewById(R.id.list_situacion_mercado);
            holder.txtSituacionMercado.setTextSize(Parametros.FONT_LIST_SMALL);
            holder.txtDesabastecimiento = (TextView) vi.findViewById(R.id.list_nro_desabastecimiento);
            holder.txtDesabastecimiento.setTextSize(Parametros.FONT_LIST_SMALL);
            holder.txtEstado = (TextView) vi.findViewById(R.id.list_state);
            holder.txtEstado.setTextSize(Parametros.FONT_LIST_SMALL);
            vi.setTag(holder);
            // The placeholder branch clears this. setOnLongClickListener in the data branch makes
            // the view long-clickable again.
            vi.setLongClickable(true);
            vi.setOnTouchListener(swipeDetector);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        if (this.filteredDataView.size() > 0) {
            // These labels are made visible again because a recycled view may come from the
            // placeholder state, which hid them.
            holder.txtEstado.setVisibility(View.VISIBLE);
            holder.txtSituacionMercado.setVisibility(View.VISIBLE);
            Map<String, Object> objView = this.filteredDataView.get(position);
            // Example: codigo 3, codigo_producto 101 and descripcion "Arroz" show as "3. (101)
            // Arroz".
            holder.txtValor.setText(objView.get("codigo").toString() + ". (" + objView.get("codigo_producto") + ") " + objView.get("descripcion").toString());
            holder.txtDescripcion.setText(Html.fromHtml("<b>CARACTERISTICAS:</b> " + objView.get("caracteristicas")));
            holder.txtSituacionMercado.setText(Html.fromHtml("<b>SITUACION ANTERIOR:</b> " + objView.get("situacion").toString()));
            // The value is trimmed before parsing, so surrounding spaces are tolerated. A
            // non-numeric value throws.
            int desab = Integer.parseInt(objView.get("desabastecimiento").toString().trim());
            // Example: 3 shows the orange warning colour, 1 or 2 shows the bright error colour,
            // and 0 hides the label.
            if (desab > 0) {
                holder.txtDesabastecimiento.setText(Html.fromHtml("<b>NRO. DE DESABASTECIMIENTO:</b>" + objView.get("desabastecimiento")));
                if (desab > 2)
                    holder.txtDesabastecimiento.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.colorWarningBrightOrange));
                else
                    holder.txtDesabastecimiento.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.colorErrorBright));
                holder.txtDesabastecimiento.setVisibility(View.VISIBLE);
            } else {
                holder.txtDesabastecimiento.setText("");
                holder.txtDesabastecimiento.setVisibility(View.GONE);
            }
            // Concatenating with "" turns a null value into the text "null" instead of throwing.
            // Any code starting with 50 or 51, such as "501", marks the whole row with the error
            // colour.
            if ((objView.get("situacion") + "").startsWith("50") || (objView.get("situacion") + "").startsWith("51"))
                vi.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.colorErrorBright));
            else
                vi.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.color_list));

            // ELABORADO and CONCLUIDO get their colour; other states show their name on the list colour.
            switch (objView.get("apiestado").toString()) {
                case "ELABORADO":
                    // This finds the same view as holder.txtEstado again and gives it the warning
                    // colour.
                    vi.findViewById(R.id.list_state).setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.colorWarning));
                    holder.txtEstado.setText("ELABORADO");
                    break;
                case "CONCLUIDO":
                    vi.findViewById(R.id.list_state).setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.colorSucess));
                    holder.txtEstado.setText("CONCLUIDO");
                    break;
                // The list colour is set here so that a recycled view drops the warning or success
                // colour of a previous row.
                default:
                    holder.txtEstado.setBackgroundColor(activity.getResources().getColor(R.color.color_list));
                    holder.txtEstado.setText(objView.get("apiestado").toString());
                    break;
            }
            // Listeners are rebuilt on every bind so that a recycled view reports the position of
            // the row it shows now.
            vi.setOnClickListener(new OnItemClickListener(position));
            vi.setOnLongClickListener(new OnLongItemClickListener(position));
        } else {
            // Placeholder state: the shortage label is emptied but not hidden, and a recycled view
            // loses the listeners and colour of its last row; it opens no context menu.
            vi.setOnClickListener(null);
            vi.setOnLongClickListener(null);
            vi.setLongClickable(false);
            vi.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.color_list));
            holder.txtDescripcion.setText("");
            holder.txtEstado.setText("");
            holder.txtSituacionMercado.setText("");
            holder.txtEstado.setVisibility(View.GONE);
            holder.txtSituacionMercado.setVisibility(View.GONE);
            // The placeholder message goes in the main value label.
            holder.txtValor.setText("Sin productos");
            holder.txtDesabastecimiento.setText("");
        }
        return vi;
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
            // Returning true consumes the long press, so no ordinary click is delivered after it.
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
            // The detector's last action decides the route. None is a tap, RL calls onLeft, LR
            // calls onRight, and anything else is ignored.
            switch (swipeDetector.getAction()) {
                case None:
                    if (activity instanceof AdapterEvents) {
                        AdapterEvents sct = (AdapterEvents) activity;
                        sct.onItemClick(mPosition);
                    }
                    break;
                case RL:
                    if (activity instanceof AdapterMove) {
                        AdapterMove sct = (AdapterMove) activity;
                        sct.onLeft(mPosition);
                    }
                    break;
                case LR:
                    if (activity instanceof AdapterMove) {
                        AdapterMove sct = (AdapterMove) activity;
                        sct.onRight(mPosition);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public static class ViewHolder {
        public TextView txtValor;
        public TextView txtDescripcion;
        public TextView txtEstado;
        public TextView txtSituacionMercado;
        public TextView txtDesabastecimiento;
    }

    /**
     * performFiltering runs on a worker thread. publishResults then installs the list on the UI
     * thread.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Filtering always starts from the unfiltered list.
            ArrayList<Map<String, Object>> originalData = dataView;
            final int count = originalData.size();
            final ArrayList<Map<String, Object>> newData = new ArrayList<Map<String, Object>>(count);
            // The constraint must be non-null. An empty query keeps every row, because every
            // string contains "".
            String comparar = constraint.toString().toLowerCase();
            for (int i = 0; i < count; i++) {
                Map<String, Object> value = originalData.get(i);
                // Every map must hold these three keys with non-null values, even
                // "preguntas_respuestas_iniciales", which getView does not display. A missing key
                // makes toString throw.
                String comp = value.get("preguntas_respuestas_iniciales").toString().toLowerCase();
                String comp1 = value.get("codigo_producto").toString().toLowerCase();
                String comp2 = value.get("descripcion").toString().toLowerCase();
                // A row is kept if any of the three fields contains the query, ignoring case.
                // Example: "arr" keeps a row described as "Arroz".
                if (comp.contains(comparar) || comp1.contains(comparar) || comp2.contains(comparar)) {
                    newData.add(value);
                }
            }
            // A new list is built on every run, so dataView is never changed.
            results.values = newData;
            results.count = newData.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // NOTE: this function is *always* called from the UI thread.
            filteredDataView = (ArrayList<Map<String, Object>>) results.values;
            // This refreshes the list from the new filtered data, and an empty result shows the
            // placeholder row.
            notifyDataSetChanged();
        }
    }
}
