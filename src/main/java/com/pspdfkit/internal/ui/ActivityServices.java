package com.pspdfkit.internal.ui;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Class handles services and all it's instances for each activity.
 */
public class ActivityServices {

    /**
     * Maps registered services for each activity using weak reference for both activity and service
     */
    @NonNull private final WeakHashMap<Activity, Map<Class, WeakReference<Object>>> registeredServices = new WeakHashMap<>(2);

    /**
     * Returns service for given activity.
     *
     * @param activity parent activity
     * @return service
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getService(@NonNull Activity activity, Class<T> cls) {
        // The activity key is weak, so entries for collected activities disappear without calling
        // release.
        Map<Class, WeakReference<Object>> perActivityServices = registeredServices.get(activity);
        if (perActivityServices != null) {
            // The lookup uses the exact class given at registration. A subclass or interface does
            // not match.
            WeakReference<Object> serviceRef = perActivityServices.get(cls);
            if (serviceRef != null) {
                //noinspection ConstantConditions
                T service = (T) serviceRef.get();
                if (service != null) {
                    return service;
                }
                // clean empty weak entry from the map
                perActivityServices.remove(cls);
            }
        }
        return null;
    }

    /**
     * Registers new service for given activity.
     *
     * @param activity parent activity
     * @param service  service
     */
    public <T> void registerService(@NonNull Activity activity, @NonNull T service, Class<T> cls) {
        Map<Class, WeakReference<Object>> perActivityServices = registeredServices.get(activity);
        if (perActivityServices == null) {
            perActivityServices = new HashMap<>();
            registeredServices.put(activity, perActivityServices);
        }
        // One service is kept per class per activity, and registering again replaces the old one.
        // Only a weak reference is held, so the caller must keep the service reachable.
        perActivityServices.put(cls, new WeakReference<Object>(service));
    }

    /**
     * Releases all service references for specified activity.
     *
     * @param activity activity to release
     */
    public void release(@NonNull final Activity activity) {
        registeredServices.remove(activity);
    }

    /**
     * Removes the first registration of the service that is found among the alive activities.
     *
     * @param service service to be removed
     */
    public void unregisterService(@NonNull final Object service) {
        // The scan stops at the first match. The same instance registered under other classes or
        // activities stays registered.
        for (Map<Class, WeakReference<Object>> perActivityServices : registeredServices.values()) {
            Class clsToRemove = null;
            for (Map.Entry<Class, WeakReference<Object>> e : perActivityServices.entrySet()) {
                // Matching is by identity, not by equals.
                if (e.getValue() != null && e.getValue().get() == service) {
                    clsToRemove = e.getKey();
                    break;
                }
            }
            if (clsToRemove != null) {
                perActivityServices.remove(clsToRemove);
                return;
            }
        }
    }
}
