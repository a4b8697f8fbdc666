/*
 * Callback for a tap on a list item, given its position and the view that was tapped.
 */
package app.picture.click;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(int position, View view);

}
