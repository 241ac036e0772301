package com.dorlero.MapItFast.Tools;

/**
 * A list entry that pairs a number with the label shown for it. id and value both hold the
 * number; toString gives the label, so an ArrayAdapter shows it as is.
 */
public class IntOption {
    public int id;
    public Integer value;
    public String label;

    public IntOption(int value, String label) {
        this.id = value;
        this.value = value;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
