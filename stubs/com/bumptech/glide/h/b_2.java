// Stand-in for Glide 4 under its obfuscated name: ObjectKey (com.bumptech.glide.h.b_2).
package com.bumptech.glide.h;

public class b_2 implements com.bumptech.glide.d.h {
    private final Object object;

    /**
     * A null object is accepted here and fails only later in equals or hashCode; Glide's ObjectKey
     * rejects null in its constructor.
     */
    public b_2(Object object) {
        this.object = object;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof b_2 && object.equals(((b_2) o).object);
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(object);
    }
}
