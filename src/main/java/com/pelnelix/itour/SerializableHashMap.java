package com.pelnelix.itour;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A HashMap that can travel between screens serialized under its own name.
 */
public class SerializableHashMap<K, V> extends HashMap<K, V> implements Serializable {
	private static final long serialVersionUID = 1L;
}
