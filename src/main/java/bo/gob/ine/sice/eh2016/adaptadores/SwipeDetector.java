/*
 * Tracks horizontal finger movement on a view and records whether the last touch was a
 * left-to-right swipe, a right-to-left swipe or no swipe, for click handlers to read afterwards. A
 * press resets the result, and each move compares the current x with the press x. Move events are
 * consumed, while presses and releases are not, so a release without a swipe can still become a
 * click.
 */
package bo.gob.ine.sice.eh2016.adaptadores;

import android.view.MotionEvent;
import android.view.View;

public class SwipeDetector implements View.OnTouchListener {

    public enum Action {
        LR, // Izquierda a Derecha
        RL, // Derecha a Izquierda
        None // Ningun gesto
    }

    /**
     * Measured in the view's own x coordinates; for example, a press at x 300 and a move to x 150
     * gives a delta of 150, which is over 100, so the action is RL.
     */
    private static final int MIN_DISTANCE = 100;
    private float downX, upX;
    private Action mSwipeDetected = Action.None;

    public Action getAction() {
        return mSwipeDetected;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumido=false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: { //Posición inicial del cursor.
                downX = event.getX();
                mSwipeDetected = Action.None;
                break;
            }
            case MotionEvent.ACTION_MOVE: { //Posición del movimiento del cursor.
                upX = event.getX();
                // A positive delta means the finger moved left, so it gives RL; a negative delta
                // gives LR.
                float deltaX = downX - upX;

                // movimiento horizontal suficiente?
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    // izquierda o derecha
                    if (deltaX < 0) {
                        mSwipeDetected = Action.LR;
                        consumido=true;  //El evento de toque es consumido.
                        break;
                    }
                    if (deltaX > 0) {
                        mSwipeDetected = Action.RL;
                        consumido=true;
                        break;
                    }
                }
                // Moves shorter than the threshold are consumed too, but they leave the action at
                // None.
                consumido=true;
            }
        }
        return consumido;
    }

}
