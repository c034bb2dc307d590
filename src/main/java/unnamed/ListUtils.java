/*
 * Small static helpers over java.util lists, several of which treat a null list as empty instead
 * of failing.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

	public static boolean isEmpty(List<?> list) {
		return null == list || list.size() == 0;
	}

	public static <T> T first(List<T> list) {
		if (null == list || list.size() <= 0)
			return null;
		return list.get(0);
	}

	public enum Side {
		Head,
		Tail
	}

	/**
	 * Counts are clamped: with 5 items and count 3, Tail gives indexes 2 to 5, and count 7 gives
	 * the whole list. The result is a subList view backed by the input, so changes to either show
	 * in the other.
	 */
	public static <T> List<T> takeFrom(List<T> list, int count, Side side) {
		if (null == list)
			return new ArrayList<T>();

		int from = side == Side.Head ? 0 : list.size() - count;
		int to = side == Side.Head ? (from + count) : list.size();

		return list.subList(Math.max(0, from), Math.min(list.size(), to));
	}
	
	public static <T>List<T> reversed(List<T> list) {
		List<T> reversed = new ArrayList<T>();
		for (int i = list.size() - 1; i >= 0; --i) {
			reversed.add(list.get(i));
		}
		return reversed;
	}

	@SuppressWarnings("unchecked")
	public static <I, T extends I>List<T> filterInstances(I[] list, List<T> dst, Class<T> clazz){
		dst.clear();
		for(int i = 0; i < list.length; i++){
			I elem = list[i];
			if( clazz.isInstance(elem))
				dst.add((T) elem);
		}
		
		return dst;
	}
	
	/**
	 * Null lists among the arguments are skipped.
	 */
	public static <T>List<T> concat(List<? extends T>... lists){
		if (lists.length > 0) {
			List<T> list = new ArrayList<T>();
			for(List<? extends T> element : lists){
				if (element != null)
					list.addAll(element);
			}
			return list;
		}
		else {
			return new ArrayList<T>();
		}
	}
}
