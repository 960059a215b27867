/*
 * Backs a ListView of configuration options, one row per option showing "title: current value"
 * above its description. Every row view sends its touches to one shared SwipeDetector. When a row
 * is clicked, its listener reads that detector's last action and routes the event to the hosting
 * activity: a plain tap goes through AdapterEvents, and a swipe goes through AdapterMove. Long
 * presses go to AdapterEvents. If the activity does not implement the matching interface, the
 * event is dropped.
 */
package bo.gob.ine.sice.eh2016.adaptadores;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bo.gob.ine.sice.eh2016.R;
import bo.gob.ine.sice.eh2016.entidades.OpcionConfiguracion;
import bo.gob.ine.sice.eh2016.herramientas.Parametros;

import java.util.ArrayList;

public class ConfiguracionAdapter extends BaseAdapter {
    /**
     * The list is used as given and is not copied. Positions index it directly, and getItemId
     * returns the position itself.
     */
    private ArrayList<OpcionConfiguracion> dataView;
    private LayoutInflater inflater = null;
    private Activity activity = null;
    /**
     * A single detector is shared by every row, so a click decision reflects the most recent touch
     * on any row.
     */
    private SwipeDetector swipeDetector;

    public ConfiguracionAdapter(Activity activity, ArrayList<OpcionConfiguracion> dataView) {
        this.dataView = dataView;
        this.activity = activity;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.swipeDetector = new SwipeDetector();
    }

    @Override
    public int getCount() {
        return this.dataView.size();
    }

    @Override
    public Object getItem(int position) {
        return dataView.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ViewHolder holder;
        // A new view is inflated and its holder built only when there is nothing to recycle. A
        // recycled view brings its holder back through its tag and keeps its touch listener.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.adapter_list_configuracion, null);
            holder = new ViewHolder();
            holder.txtValor = (TextView) vi.findViewById(R.id.list_value);
            holder.txtValor.setTextSize(Parametros.FONT_LIST_BIG);
            holder.txtDescripcion = (TextView) vi.findViewById(R.id.list_description);
            holder.txtDescripcion.setTextSize(Parametros.FONT_LIST_BIG);
            vi.setTag(holder);
            // The touch listener is attached only here, once per inflated view, and recycling
            // keeps it.
            vi.setOnTouchListener(swipeDetector);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        OpcionConfiguracion objView = dataView.get(position);
        // Example: title "Font" and current value "16" show as "Font: 16".
        holder.txtValor.setText(objView.getTitulo() + ": " + objView.getDatoActual());
        holder.txtDescripcion.setText(objView.getDescripcion());
        // The listeners are rebuilt on every bind. Otherwise a recycled view would keep reporting
        // the position of the row it showed before.
        vi.setOnClickListener(new OnItemClickListener(position));
        vi.setOnLongClickListener(new OnLongItemClickListener(position));
        return vi;
    }

    public static class ViewHolder {
        public TextView txtValor;
        public TextView txtDescripcion;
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
            // Returning true consumes the long press, so no ordinary click follows it. This holds
            // even when the activity does not implement AdapterEvents.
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
            // None is treated as a plain tap. RL and LR become move callbacks, and any other
            // action is ignored.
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
}
