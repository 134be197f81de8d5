/*
 * A LinkedHashMap with a size bound: after each insertion, the oldest entry is dropped once the
 * count exceeds the limit.
 */
package cn.briveto.fun.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class MyLinkedHashMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 979295583040891679L;
	/**
	 * Entry limit; the constructor always replaces this default with its argument.
	 */
	private int MAX_LENGTH = 3;

	/**
	 * The capacity argument also becomes the limit; e.g. with 3, putting a fourth key evicts the
	 * first key inserted, since only insertion order is kept.
	 */
	public MyLinkedHashMap(int initialCapacity) {
		super(initialCapacity);
		MAX_LENGTH = initialCapacity; // 欲缓存的大小
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > MAX_LENGTH; // 如果map长度超过设置长度， 就删除最老的数据
	}
}
