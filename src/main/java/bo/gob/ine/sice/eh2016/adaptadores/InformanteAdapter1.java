/*
 * Shows a filterable list of establishment rows, each a map of values. The full list stays in
 * dataView, and filteredDataView is what the list displays. ItemFilter matches the query against
 * the full list and swaps in a new filtered list, after which the view refreshes. An empty
 * filtered list is still reported as one row, which getView draws as a "Sin establecimiento."
 * placeholder with no listeners. Clicks are routed through the shared SwipeDetector to
 * AdapterEvents or AdapterMove, depending on what the hosting activity implements.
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

public class InformanteAdapter1 extends BaseAdapter implements Filterable {
    /**
     * The filter always searches this complete list and never the filtered one, so widening or
     * clearing the query brings rows back.
     */
    private ArrayList<Map<String, Object>> dataView;
    /**
     * This starts out as the same list object as dataView, and after the first filter run it is a
     * new list. Every positional lookup, including click positions, goes through this list.
     */
    private ArrayList<Map<String, Object>> filteredDataView;
    private LayoutInflater inflater = null;
    private Activity activity = null;
    private SwipeDetector swipeDetector;
    private int idNivel;

    public InformanteAdapter1(Activity activity, ArrayList<Map<String, Object>> dataView, int idNivel) {
        this.dataView = dataView;
        this.filteredDataView = dataView;
        this.activity = activity;
        this.idNivel = idNivel;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.swipeDetector = new SwipeDetector();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * A single filter instance serves every getFilter call.
     */
    private ItemFilter mFilter = new ItemFilter();

    @Override
    public int getCount() {
        // Example: with 0 matching rows the count is 1, for the placeholder, and with 3 rows it is
        // 3.
        return this.filteredDataView.size() <= 0 ? 1 : this.filteredDataView.size();
    }

    @Override
    public Object getItem(int position) {
        // Precondition: the filtered list is not empty, and the position is in the filtered list,
        // not the full one.
        return filteredDataView.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the value of the first entry returned by the map's iterator, cast to int. That
        // value must be an Integer or the cast throws. The placeholder row gets 0.
        return this.filteredDataView.size() > 0 ? (int) (this.filteredDataView.get(position).entrySet().iterator().next()).getValue() : 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ViewHolder holder;
        // Text sizes and the holder are set up only once, when the view is inflated. Every later
        // bind reuses them.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.adapter_list_informante1, null);
            holder = new ViewHolder();
            holder.txtValor = (TextView) vi.findViewById(R.id.list_value);
            holder.txtValor.setTextSize(Parametros.FONT_LIST_BIG);
            holder.txtDescripcion = (TextView) vi.findViewById(R.id.list_description);
            holder.txtDescripcion.setTextSize(Parametros.FONT_LIST_SMALL);
            holder.txtTipoEntrevista = (TextView) vi.findViewById(R.id.list_forma_cotizacion);
            holder.txtTipoEntrevista.setTextSize(Parametros.FONT_LIST_SMALL);
            holder.txtDeshabastecimiento = (TextView) vi.findViewById(R.id.list_deshabastecimiento);
            holder.txtDeshabastecimiento.setTextSize(Parametros.FONT_LIST_SMALL);
            holder.txtProductos = (TextView) vi.findViewById(R.id.list_productos);
            holder.txtProductos.setTextSize(Parametros.FONT_LIST_SMALL);
            holder.txtEstado = (TextView) vi.findViewById(R.id.list_state);
            holder.txtEstado.setTextSize(Parametros.FONT_LIST_SMALL);
            holder.txtOrden = (TextView) vi.findViewById(R.id.list_orden);
            // setTextSize(float) works in scaled pixels, so the order number has a fixed 40 sp
            // size rather than a Parametros size.
            holder.txtOrden.setTextSize(40f);
            vi.setTag(holder);
            // The placeholder branch turns long-clicking off. The data branch turns it back on
            // implicitly, because View.setOnLongClickListener makes the view long-clickable.
            vi.setLongClickable(true);
            vi.setOnTouchListener(swipeDetector);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        // This branch restores the visibility of labels that the placeholder branch hid, because
        // this view may have been recycled from a placeholder.
        if (this.filteredDataView.size() > 0) {
            holder.txtOrden.setVisibility(View.VISIBLE);
            holder.txtEstado.setVisibility(View.VISIBLE);
            holder.txtDeshabastecimiento.setVisibility(View.VISIBLE);
            Map<String, Object> objView = this.filteredDataView.get(position);
            // Each key read here must be present and non-null, or toString throws. The "productos"
            // and Q&A values are parsed as HTML.
            holder.txtProductos.setText(Html.fromHtml(objView.get("productos").toString()));
            holder.txtValor.setText(objView.get("codigo").toString());
            holder.txtDescripcion.setText(Html.fromHtml(objView.get("preguntas_respuestas_iniciales").toString()));
            holder.txtOrden.setText(objView.get("orden").toString());
            holder.txtTipoEntrevista.setText(Html.fromHtml("<b>FORMA DE COTIZACIÓN:</b> " + objView.get("forma_cotizacion").toString()));
            // The situacion value must be numeric, or parseInt throws. Above 0, the whole row
            // takes the bright error colour. In both branches the shortage label ends up hidden,
            // even though its text is set here.
            if (Integer.parseInt(objView.get("situacion").toString()) > 0) {
                holder.txtDeshabastecimiento.setText(Html.fromHtml("<b>EN DESABASTECIMIENTO:</b> " + objView.get("situacion")));
                vi.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.colorErrorBright));
                holder.txtDeshabastecimiento.setVisibility(View.GONE);
            } else {
                vi.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.color_list));
                holder.txtDeshabastecimiento.setVisibility(View.GONE);
            }
            // The product line is hidden only when its text is exactly empty.
            if (objView.get("productos").toString().equals("")) {
                holder.txtProductos.setVisibility(View.GONE);
            } else {
                holder.txtProductos.setVisibility(View.VISIBLE);
            }
            // ELABORADO and CONCLUIDO get their colour; other states show their name on the list colour.
            switch (objView.get("apiestado").toString()) {
                case "ELABORADO":
                    // This looks up the same view as holder.txtEstado again and gives it the
                    // warning colour.
                    vi.findViewById(R.id.list_state).setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.colorWarning));
                    holder.txtEstado.setText("ELABORADO");
                    break;
                case "CONCLUIDO":
                    vi.findViewById(R.id.list_state).setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.colorSucess));
                    holder.txtEstado.setText("CONCLUIDO");
                    break;
                // Resetting to the list colour matters because a recycled view may still carry the
                // warning or success colour of another row.
                default:
                    holder.txtEstado.setBackgroundColor(activity.getResources().getColor(R.color.color_list));
                    holder.txtEstado.setText(objView.get("apiestado").toString());
                    break;
            }
            // Positions passed to the activity index the filtered list, not dataView.
            vi.setOnClickListener(new OnItemClickListener(position));
            vi.setOnLongClickListener(new OnLongItemClickListener(position));
        } else {
            // Placeholder state: detail fields are emptied or hidden, and a recycled view loses the
            // listeners and colour of its last row; it opens no context menu.
            vi.setOnClickListener(null);
            vi.setOnLongClickListener(null);
            vi.setLongClickable(false);
            vi.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.color_list));
            holder.txtDescripcion.setText("");
            holder.txtEstado.setText("");
            holder.txtTipoEntrevista.setText("");
            holder.txtOrden.setVisibility(View.GONE);
            holder.txtEstado.setVisibility(View.GONE);
            holder.txtDeshabastecimiento.setVisibility(View.GONE);
            holder.txtProductos.setVisibility(View.GONE);
            // The placeholder text goes into the main value label, which is the only label left
            // with content.
            holder.txtValor.setText("Sin establecimiento.");
        }
        return vi;
    }

    public static class ViewHolder {
        public TextView txtValor;
        public TextView txtDescripcion;
        public TextView txtEstado;
        public TextView txtTipoEntrevista;
        public TextView txtOrden;
        public TextView txtDeshabastecimiento;
        public TextView txtProductos;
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

    /**
     * Filter runs performFiltering off the UI thread and publishResults on it. Only the finished
     * list is handed to the adapter.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Filtering always starts from the unfiltered list, never from the current filtered
            // one.
            ArrayList<Map<String, Object>> originalData = dataView;
            final int count = originalData.size();
            final ArrayList<Map<String, Object>> newData = new ArrayList<Map<String, Object>>(count);
            // The constraint must be non-null, or toString throws. An empty query matches every
            // row, because any string contains "".
            String comparar = constraint.toString().toLowerCase();
            for (int i = 0; i < count; i++) {
                Map<String, Object> value = originalData.get(i);
                String comp1 = value.get("preguntas_respuestas_iniciales").toString().toLowerCase();
                String comp2 = value.get("codigo").toString().toLowerCase();
                // A row is kept if either field contains the query, ignoring case. Example: the
                // query "ab" keeps a row whose codigo is "AB12".
                if (comp1.contains(comparar) || comp2.contains(comparar)) {
                    newData.add(value);
                }
            }
            // A fresh list is returned on every run, so dataView itself is never modified.
            results.values = newData;
            results.count = newData.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // NOTE: this function is *always* called from the UI thread.
            filteredDataView = (ArrayList<Map<String, Object>>) results.values;
            // This makes the ListView re-query getCount. If nothing matched, the single
            // placeholder row appears.
            notifyDataSetChanged();
        }
    }
}
