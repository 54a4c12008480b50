package com.fentarex.irx.android.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Picks tile colours from a fixed palette, at random or stably for a key.
 */
public class ColorGenerator {

    public static final ColorGenerator MATERIAL = new ColorGenerator(Arrays.asList(
            0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd,
            0xff7986cb, 0xff64b5f6, 0xff4fc3f7, 0xff4dd0e1,
            0xff4db6ac, 0xff81c784, 0xffaed581, 0xffff8a65,
            0xffd4e157, 0xffffd54f, 0xffffb74d, 0xffa1887f,
            0xff90a4ae));

    private final List<Integer> colors;
    private final Random random;

    private ColorGenerator(List<Integer> colors) {
        this.colors = colors;
        // Seeded from the clock, so getRandomColor gives a different sequence each run.
        this.random = new Random(System.currentTimeMillis());
    }

    public int getRandomColor() {
        return colors.get(random.nextInt(colors.size()));
    }

    /**
     * The same key always gives the same colour.
     */
    public int getStringColor(String key) {
        // A null key always gets the first colour.
        int hash = key == null ? 0 : key.hashCode();
        // The remainder is taken before Math.abs, so the index stays within 0..16 even for
        // negative hashes. E.g. hash -20 gives -20 % 17 = -3, index 3.
        return colors.get(Math.abs(hash % colors.size()));
    }
}
