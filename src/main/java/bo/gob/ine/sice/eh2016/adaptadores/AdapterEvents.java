/*
 * Callback contract that list adapters use to report a tap or a long press on a row, given its
 * position.
 */
package bo.gob.ine.sice.eh2016.adaptadores;

public interface AdapterEvents {
    public void onLongItemClick(int position);

    public void onItemClick(int position);
}
