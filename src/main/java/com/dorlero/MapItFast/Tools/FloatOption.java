package com.dorlero.MapItFast.Tools;

/**
 * A list entry that pairs a value with the label shown for it; toString gives the label, so an
 * ArrayAdapter shows it as is.
 */
public class FloatOption<T> {
    public T value;
    public String label;

    public FloatOption(T value, String label) {
        this.value = value;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
