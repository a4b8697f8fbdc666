/*
 * Defers a fragment's data load until its view exists, it is marked visible to the user, and data
 * has not yet loaded. onActivityCreated and setUserVisibleHint each set a flag and call loadData,
 * so whichever comes last triggers initData(true). onDestroyView clears both view and data flags.
 */
package app.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

public abstract class BaseLazyFragment extends BaseFragment {
    public boolean isDataInitialized = false;
    public boolean isViewInitialized = false;
    public boolean isVisibleToUser = false;

    @Override
    public final void loadData() {
        // it fetches data only if i am visible to the user and i did not fetched data already.
        if (isVisibleToUser && isViewInitialized && !isDataInitialized) {
            initData(true);
            // Set only after initData returns, so an exception from initData leaves it false and a
            // later call tries again.
            isDataInitialized = true;
        }
    }

    public abstract void initData(boolean isInit);

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.isViewInitialized = true;
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.isViewInitialized = false;
        this.isDataInitialized = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        loadData();
    }
}
