package com.calnolor.wheat.component.framework.mvvm.base;

import android.app.Application;
import android.os.Bundle;

import b.n.u;
import b.n.v;
import b.n.w;

import com.calnolor.wheat.ability.component.security.SafeFragmentActivity;

import app.util.Logger;

public abstract class BaseMvvmActivity extends SafeFragmentActivity {

    /**
     * Returns the instance stored under the default key for modelClass, creating one if none is
     * stored.
     */
    public <T extends u> T getViewModel(Class<T> modelClass) {
        Application application = getApplication();
        if (application == null) {
            throw new IllegalStateException("Your activity/fragment is not yet attached to "
                    + "Application. You can't request ViewModel before onCreate call.");
        }
        // The factory is created on first call and kept in a static field for later calls.
        if (v.a_2.b == null) {
            v.a_2.b = new v.a_2(application);
        }
        v.b_2 factory = v.a_2.b;
        w viewModelStore = getViewModelStore();
        String canonicalName = modelClass.getCanonicalName();
        // Local and anonymous classes have no canonical name, so they cannot form a key.
        if (canonicalName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        // Example: for class com.x.FooModel the key is
        // "androidx.lifecycle.ViewModelProvider.DefaultKey:com.x.FooModel".
        String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName;
        u viewModel = viewModelStore.a.get(key);
        // A stored instance is reused only if it is of the requested class. Otherwise a new one
        // replaces it under the same key.
        if (!modelClass.isInstance(viewModel)) {
            viewModel = factory instanceof v.c_2 ? ((v.c_2) factory).b(key, modelClass) : factory.a(modelClass);
            u oldViewModel = viewModelStore.a.put(key, viewModel);
            if (oldViewModel != null) {
                oldViewModel.a();
            }
        }
        return (T) viewModel;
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
        // Runs before super.onCreate and before the layout is set.
        perCreate();
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Views are set up before data and view models, so initView must not depend on anything
        // initViewModel creates.
        initView();
        initData();
        initViewModel();
        afterCreate();
    }
}
