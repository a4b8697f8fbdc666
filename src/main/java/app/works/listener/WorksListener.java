package app.works.listener;

/**
 * Lets a works list tell its tab host to show or hide the delete bar.
 */
public interface WorksListener {

    /**
     * show picks visible or hidden for the delete bar; the other values are passed as given.
     */
    void updateDeleteState(int position, boolean show, boolean isDeleting);
}
