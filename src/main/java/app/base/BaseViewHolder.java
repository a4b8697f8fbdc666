/*
 * Wraps an inflated RecyclerView row and caches child lookups by id in a SparseArray, so repeated
 * findView calls for a found id search the view tree once; the click and text helpers both go
 * through findView.
 */
package app.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public SparseArray<View> views;
    public BaseViewHolder(View itemView, Context context) {
        super(itemView);
        this.rootView = itemView;
        views = new SparseArray<>();
    }

    /**
     * Inflates with attachToRoot false so the RecyclerView attaches the row itself, while the
     * parent still supplies layout params.
     */
    public static BaseViewHolder create(Context context, @LayoutRes int layoutId, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(layoutId, parent, false);
        BaseViewHolder holder = new BaseViewHolder(v, context);
        return holder;
    }

    /**
     * Casts the root to ViewGroup, and returns the second child only when there are exactly two
     * children, otherwise null.
     */
    public View getContentView() {
        ViewGroup itemContainer = (ViewGroup)rootView;
        if(itemContainer.getChildCount() == 2) {
            return itemContainer.getChildAt(1);
        }
        return null;
    }

    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        // A null result is stored too, but a stored null reads as a miss here, so a missing id is
        // searched again on every call.
        if(view == null) {
            view = this.rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: a mismatched target type fails with ClassCastException at the caller's
        // assignment.
        return (T) view;
    }

    /**
     * 为指定view设置监听事件
     */
    public void setOnClick(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        view.setOnClickListener(listener);
    }

    public void setText2(int viewId,String text){
        TextView view = findView(viewId);
        view.setText(text);
    }
}
