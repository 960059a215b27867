/*
 * Binds survey-informant rows, each a map of column values, into list rows with a code, a
 * description and a state, and forwards row taps to the hosting activity. The constructor keeps
 * the data, the level and one shared SwipeDetector; getView recycles rows through ViewHolder and
 * styles them by idNivel. Level 1 colours the state and the code background, level 2 renders the
 * description as HTML, and an empty list shows one placeholder row with a message chosen by level.
 * A tap is routed by the gesture the shared detector last recorded on any row: no gesture means
 * item click, a horizontal swipe means left or right, and a long press goes to the long-click
 * callback.
 */
package bo.gob.ine.sice.eh2016.adaptadores;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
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
 * Adaptador para mostrar la lista de informantes por nivel (Establecimiento, Preguntas)
 * con su código, descripción y estado.
 *
 */

public class InformanteAnteriorAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private Activity activity = null;
    /**
     * Each row map is read by key: codigo, descripcion and apiestado always, plus seleccionado at
     * level 1.
     */
    private ArrayList<Map<String, Object>> dataView;
    private ArrayList<String> preguntasPopUp;
    private SwipeDetector swipeDetector;
    /**
     * Picks both the row styling in getView and the placeholder text shown when the list is empty.
     */
    private int idNivel;

    public InformanteAnteriorAdapter(Activity a, ArrayList<Map<String, Object>> d, ArrayList<String> p, int idNivel) {
        dataView = d;
        preguntasPopUp = p;
        activity = a;
        this.idNivel = idNivel;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attached to every row as its touch listener, so a tap reads the row's last gesture.
        swipeDetector = new SwipeDetector();
    }

    public int getCount() {
        // An empty list still reports one row, so getView runs once and draws the placeholder
        // message.
        return dataView.size() <= 0 ? 1 : dataView.size();
    }

    public Object getItem(int position) {
        return dataView.get(position);
    }

    public long getItemId(int position) {
        // The id is the value of the first entry the map's iterator yields, cast to Integer; the
        // placeholder row gets 0.
        return dataView.size() > 0 ? ((Integer) dataView.get(position).entrySet().iterator().next().getValue()) : 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        if (convertView == null) {
            // Only newly inflated rows get their font sizes, holder and touch listener; recycled
            // rows reuse all three from the tag.
            vi = inflater.inflate(R.layout.adapter_list_informante1, null);
            holder = new ViewHolder();
            holder.txtValor = (TextView) vi.findViewById(R.id.list_value);
            holder.txtValor.setTextSize(Parametros.FONT_LIST_BIG);
            holder.txtDescripcion = (TextView) vi.findViewById(R.id.list_description);
            holder.txtDescripcion.setTextSize(Parametros.FONT_LIST_SMALL);
            holder.txtEstado = (TextView) vi.findViewById(R.id.list_state);
            holder.txtEstado.setTextSize(Parametros.FONT_LIST_SMALL * 0.9F);
            vi.setTag(holder);
            vi.setLongClickable(true);
            // Every row shares the same detector, so its recorded action always reflects the most
            // recent touch on any row.
            vi.setOnTouchListener(swipeDetector);
        } else holder = (ViewHolder) vi.getTag();
        if (dataView.size() > 0) {
            try {
                Map<String, Object> objView = dataView.get(position);
                // A recycled placeholder view gets back its state text and code alignment.
                holder.txtEstado.setVisibility(View.VISIBLE);
                holder.txtValor.setGravity(Gravity.START);
                holder.txtValor.setText(objView.get("codigo").toString());
                holder.txtDescripcion.setText(objView.get("descripcion").toString());
                String estado = objView.get("apiestado").toString();
                // Any state with this prefix shows a check mark, so both SELECCIONADO and
                // SELECCIONADO3 display a check mark instead of the word.
                if (estado.startsWith("SELECCIONADO"))
                    holder.txtEstado.setText("\u2713");
                else
                    holder.txtEstado.setText(estado);

                // Levels other than 1 and 2 get only the code, description and state text, with no
                // colour or listeners set here.
                if (idNivel == 1) {
                    int nColor = -1;
                    // The first switch turns the state into a code from -1 to 1, and the second
                    // applies colour and text; for any other state the text set above (check mark
                    // or raw state) stays and only the neutral colour is applied.
                    switch (objView.get("apiestado").toString()) {
                        case "ELABORADO":
                            nColor = 0;
                            break;

                        case "CONCLUIDO":
                            nColor = 1;
                            break;

                        default:
                            break;
                    }
                    switch (nColor) {
                        case 0:
                            holder.txtEstado.setTextColor(activity.getResources().getColor(R.color.colorInfo));
                            holder.txtEstado.setText("ELABORADO");
                            break;

                        case 1:
                            holder.txtEstado.setTextColor(activity.getResources().getColor(R.color.colorSucess));
                            holder.txtEstado.setText("CONCLUIDO");
                            break;

                        default:
                            holder.txtEstado.setTextColor(activity.getResources().getColor(R.color.color_list));
                    }


                    // The value is compared as text: "-1" paints the code cell in the success
                    // colour, and any other value such as "0" paints it in the error colour.
                    if(objView.get("seleccionado").toString().equals("-1"))

                    {
                        holder.txtValor.setBackgroundColor(activity.getResources().getColor(R.color.colorSucess));
                    } else

                    {
                        holder.txtValor.setBackgroundColor(activity.getResources().getColor(R.color.colorError));
                    }


                    // Listeners are rebuilt on every bind, so a recycled view reports the position
                    // of the row it now shows rather than the row it was made for.
                    vi.setOnClickListener(new OnItemClickListener(position));
                    vi.setOnLongClickListener(new OnLongItemClickListener(position));

            }else if(idNivel==2)

            {
                // Replaces the plain description set above with the HTML-rendered one, so markup
                // in descripcion shows formatted at this level.
                holder.txtDescripcion.setText(Html.fromHtml(objView.get("descripcion").toString()));
                switch (objView.get("apiestado").toString()) {
                    case "ELABORADO":
                        holder.txtEstado.setTextColor(activity.getResources().getColor(R.color.colorInfo));
                        holder.txtEstado.setText("ELABORADO");
                        break;

                    case "CONCLUIDO":
                        holder.txtEstado.setTextColor(activity.getResources().getColor(R.color.colorSucess));
                        holder.txtEstado.setText("CONCLUIDO");
                        break;

                    // Selected states keep the check mark, in the success colour.
                    case "SELECCIONADO":
                    case "SELECCIONADO3":
                        holder.txtEstado.setTextColor(activity.getResources().getColor(R.color.colorSucess));
                        break;

                    default:
                        holder.txtEstado.setTextColor(activity.getResources().getColor(R.color.color_list));
                }
                vi.setOnClickListener(new OnItemClickListener(position));
                vi.setOnLongClickListener(new OnLongItemClickListener(position));
            }
        } catch(
        Exception e)

        {
            // A missing key or a failed cast stops the binding at that step; the error is printed
            // and the row keeps whatever was set before it.
            e.printStackTrace();
        }
    }else

    {

        holder.txtDescripcion.setText("");
        holder.txtEstado.setText("");
        // The state view is hidden for the placeholder; a row bound later shows it again. The
        // placeholder takes no taps.
        vi.setOnClickListener(null);
        vi.setOnLongClickListener(null);
        holder.txtEstado.setVisibility(View.GONE);
        holder.txtValor.setGravity(Gravity.CENTER_HORIZONTAL);
        // A level outside -1 to 2 sets no message here, so the code view keeps its previous text.
        switch (idNivel) {
            case -1:
                holder.txtValor.setText("Sin usuarios.");
                break;
            case 0:
                holder.txtValor.setText("Sin establecimiento.");
                break;
            case 1:
                holder.txtValor.setText("Sin boletas.");
                break;
            case 2:
                holder.txtValor.setText("Sin productos en el establecimiento.");
                break;
        }
    }

        return vi;
}

    public static class ViewHolder {
        public TextView txtEstado;
        public TextView txtDescripcion;
        public TextView txtValor;
    }

    /**
     * Captures the position at bind time and, on a tap, asks the shared detector which gesture
     * came before it.
     */
    private class OnItemClickListener implements View.OnClickListener {
        private int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View view)
        {
            switch (swipeDetector.getAction()) {
                case None:  //No se detectó gesto alguno: proceso el evento onItemClick.
                    // The activity receives events only if it implements AdapterEvents; otherwise
                    // the tap is dropped.
                    if (activity instanceof AdapterEvents) {
                        AdapterEvents sct = (AdapterEvents) activity;
                        sct.onItemClick(mPosition);
                    }
                    break;
                case RL:  //Se detectó deslizamiento de derecha a izquierda: respondo con un evento de izquierda.
                    // Swipe events need AdapterMove, an interface separate from AdapterEvents, so
                    // an activity can take taps without handling swipes.
                    if (activity instanceof AdapterMove) {
                        AdapterMove sct = (AdapterMove) activity;
                        sct.onLeft(mPosition);
                    }
                    break;
                case LR:  //Se detectó deslizamiento de izquierda a derecha: respondo con un evento de derecha.
                    if (activity instanceof AdapterMove) {
                        AdapterMove sct = (AdapterMove) activity;
                        sct.onRight(mPosition);
                    }
                    break;
            }
        }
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
            // Returning true consumes the long press, so Android does not also deliver it as a
            // plain click.
            return true;
        }
    }
}
