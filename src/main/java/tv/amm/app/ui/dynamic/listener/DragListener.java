/*
 * Two callbacks carrying boolean flags for a delete state and a drag state.
 */
package tv.amm.app.ui.dynamic.listener;

public interface DragListener {
    void deleteState(boolean isDelete);
    void dragState(boolean isStart);
}
