/*
 * Sorts with Collections.sort, comparing two items by the values their getter returns, found by
 * name through reflection on each comparison.
 */
package com.obmevex.util;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts a list in place by one of its items' fields, read through the field's getter: ascending,
 * or descending when sort is "desc".
 */
public class CSortList<E> {

	public void Sort(List<E> list, final String method, final String sort) {
		// Builds the getter name, e.g. "temValue" gives "getTemValue"; an empty method name throws
		// here.
		final String getter = "get" + method.substring(0, 1).toUpperCase() + method.substring(1);
		Collections.sort(list, new Comparator<E>() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public int compare(E a, E b) {
				try {
					Method m1 = a.getClass().getMethod(getter);
					Method m2 = b.getClass().getMethod(getter);
					int ret = ((Comparable) m1.invoke(a)).compareTo(m2.invoke(b));
					return "desc".equals(sort) ? -ret : ret;
				} catch (Exception e) {
					// Any failure, such as a missing getter, a null value or a value that is not
					// Comparable, ends the sort with an IllegalArgumentException.
					throw new IllegalArgumentException(e);
				}
			}
		});
	}
}
