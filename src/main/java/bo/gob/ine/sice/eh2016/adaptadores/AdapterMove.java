/*
 * Callback contract that list adapters call with a row position when the swipe detector reports RL
 * (onLeft) or LR (onRight) at click time.
 */
package bo.gob.ine.sice.eh2016.adaptadores;

public interface AdapterMove {
    public void onLeft(int position);

    public void onRight(int position);
}
