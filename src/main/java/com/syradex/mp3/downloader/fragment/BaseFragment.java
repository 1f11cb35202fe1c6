/*
 * Base for fragments built in onCreateView. The layout from getLayoutID is inflated and every
 * @Bind field gets the view with its id. Only then do init and setListener run, so both can use
 * the bound views.
 */
package com.syradex.mp3.downloader.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syradex.mp3.downloader.application.AppCache;
import com.syradex.mp3.downloader.service.PlayService;
import com.syradex.mp3.downloader.utils.binding.Bind;

import java.lang.reflect.Field;

/**
 * Inflates getLayoutID(), fills the @Bind fields with their views, then calls init() and
 * setListener().
 */
public abstract class BaseFragment extends Fragment {
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    protected abstract int getLayoutID();

    protected abstract void init();

    protected abstract void setListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutID(), container, false);
        bind(view);
        init();
        setListener();
        return view;
    }

    private void bind(View view) {
        // Walks from the concrete class up to, but not including, BaseFragment, so @Bind fields in
        // intermediate classes are filled too. An id missing from the layout leaves the field
        // null.
        for (Class<?> c = getClass(); c != BaseFragment.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Bind bind = field.getAnnotation(Bind.class);
                if (bind != null) {
                    // Needed because bound fields are private.
                    field.setAccessible(true);
                    try {
                        field.set(this, view.findViewById(bind.value()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /**
     * Returns AppCache's service, which is null until one has been set there.
     */
    protected PlayService getPlayService() {
        return AppCache.getPlayService();
    }
}
