package com.solbetia.xcfd.util;

import java.util.Collection;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Emptiness checks for lists, maps and texts, plus random numbers and keys.
 */
public class ListUtils {
    /**
     * One generator shared by every call.
     */
    private static final Random random = new Random();

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * True when every given text is empty.
     */
    public static boolean isEmpty(CharSequence[] texts) {
        // A null array, or an empty one, counts as all empty and gives true.
        if (texts != null) {
            for (CharSequence text : texts) {
                if (!isEmpty(text)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * True when any given text is empty, or none is given.
     */
    public static boolean isAnyEmpty(CharSequence[] texts) {
        // A null or zero-length array counts as empty, so both this and isEmpty(CharSequence[])
        // are true for it.
        if (texts == null || texts.length == 0) {
            return true;
        }
        for (CharSequence text : texts) {
            if (isEmpty(text)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasEmpty(CharSequence[] texts) {
        return isAnyEmpty(texts);
    }

    /**
     * A random int from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        // Bounds are inclusive: randomInt(1, 6) gives 1 to 6. When max is not above min the result
        // is min, and the generator is not used.
        return max <= min ? min : min + random.nextInt(max - min + 1);
    }

    public static int randomIndex(int min, int max) {
        return randomInt(min, max);
    }

    public static String newKey() {
        return UUID.randomUUID().toString();
    }
}
