package core.collection;

import java.util.HashMap;

/**
 * The map that caches looked-up methods and classes by name.
 */
public class CacheMap<K, V> extends HashMap<K, V> {
}
