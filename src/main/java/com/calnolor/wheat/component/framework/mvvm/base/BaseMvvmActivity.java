/*
 * Fixes the creation order for an MVVM activity. onCreate calls perCreate, then the platform
 * onCreate, then setContentView with the subclass's layout id, then initView, initData,
 * initViewModel and afterCreate, in that order. getViewModel builds an activity-scoped
 * ViewModelProvider with the application's AndroidViewModelFactory, so repeated calls with the
 * same class return the same instance for this activity.
 */
package com.calnolor.wheat.component.framework.mvvm.base;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.calnolor.wheat.ability.component.security.SafeFragmentActivity;

import app.util.Logger;

public abstract class BaseMvvmActivity extends SafeFragmentActivity {

    public <T extends ViewModel> T getViewModel(Class<T> modelClass) {
        Application application = getApplication();
        if (application == null) {
            throw new IllegalStateException("Your activity/fragment is not yet attached to "
                    + "Application. You can't request ViewModel before onCreate call.");
        }
        // The provider keeps one factory instance and stores the model under the default key, for
        // example "androidx.lifecycle.ViewModelProvider.DefaultKey:com.x.FooModel"; local and
        // anonymous classes have no canonical name and are refused.
        return new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
                .get(modelClass);
    }

    public void perCreate() {
        Logger.info(getTag(), "perCreate onCreate begin ...");
    }

    public abstract void initViewModel();

    public abstract void initData();

    public abstract void initView();

    public abstract String getTag();

    public abstract int getLayoutId();

    public void afterCreate() {
        Logger.info(getTag(), "afterCreate onCreate end ...");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // perCreate runs before the platform onCreate, so overrides must not rely on state that
        // onCreate sets up.
        perCreate();
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        initData();
        // View models are set up last, after initView and initData have already run.
        initViewModel();
        afterCreate();
    }
}
