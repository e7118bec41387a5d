package jp.or.torviren.ugen_tab.base;

import java.util.ArrayList;

/**
 * Plain LIFO stack. OroBaduk keeps the sub-screens pushed over the current menu view in it.
 */
public class JStack<T> {

	private ArrayList<T> _items = new ArrayList<T>();

	public void push(T item){
		_items.add(item);
	}

	/**
	 * Removes and returns the top item. An empty stack throws IndexOutOfBoundsException.
	 */
	public T pop(){
		return _items.remove(_items.size()-1);
	}

	public boolean isEmpty(){
		return _items.isEmpty();
	}
}
