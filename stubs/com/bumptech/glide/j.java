// Stand-in for Glide 4 under its obfuscated name: Registry (com.bumptech.glide.j). It keeps the
// model loader factories by model and data class.
package com.bumptech.glide;

import com.bumptech.glide.d.c.o;

import java.util.ArrayList;
import java.util.List;

public class j {
    static final class Entry {
        final Class<?> modelClass;
        final Class<?> dataClass;
        final o<?, ?> factory;

        Entry(Class<?> modelClass, Class<?> dataClass, o<?, ?> factory) {
            this.modelClass = modelClass;
            this.dataClass = dataClass;
            this.factory = factory;
        }
    }

    final List<Entry> entries = new ArrayList<Entry>();

    /** Adds a loader factory. */
    public synchronized <M, D> j b(Class<M> modelClass, Class<D> dataClass, o<M, D> factory) {
        entries.add(new Entry(modelClass, dataClass, factory));
        return this;
    }

    /** Replaces the loader factories for the model and data class. */
    public synchronized <M, D> j c(Class<M> modelClass, Class<D> dataClass, o<M, D> factory) {
        for (int idx = entries.size() - 1; idx >= 0; idx--) {
            Entry e = entries.get(idx);
            if (e.modelClass == modelClass && e.dataClass == dataClass) {
                entries.remove(idx);
            }
        }
        return b(modelClass, dataClass, factory);
    }

    synchronized List<o<?, ?>> factories(Class<?> modelClass, Class<?> dataClass) {
        List<o<?, ?>> result = new ArrayList<o<?, ?>>();
        for (Entry e : entries) {
            if (e.modelClass.isAssignableFrom(modelClass) && e.dataClass == dataClass) {
                result.add(e.factory);
            }
        }
        return result;
    }
}
