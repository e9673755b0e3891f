package com.bixolon.util;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * 리스트 자료를 관리한다.
 */
public class JQueue {

	private LinkedList<Object> queue = new LinkedList<Object>();
	/**
	 * Every call locks mutex, so each single call is atomic. A sequence such as isEmpty then pop
	 * is not atomic.
	 */
	private Object mutex = new Object();
	
	/**
	 * 기본 생성자 
	 */
	public JQueue() {
		
	}
	
	/**
	 * 리스트의 마지막에 객체를 추가한다.
	 * @param obj : 추가할 객체
	 */
	public void addLast(Object obj) {
		synchronized(mutex) {
			queue.addLast(obj);
		}
	}
	
	
	/**
	 * 리스트의 처음에 객체를 추가한다.
	 * @param obj : 추가할 객체
	 */
	public void addFirst(Object obj) {
		synchronized(mutex) {
			queue.addFirst(obj);
		}
	}
	
	/**
	 * 리스트에 저장된 객체를 가져온다.
	 * @param index : 검색할 위치
	 * @return 리턴되어 들어온 객체
	 */
	public Object get(int index) {
		synchronized(mutex) {
			return queue.get(index);
		}		
	}
	
	/**
	 * 리스트의 처음 위치에 저장된 객체를 꺼내어 제거한다.
	 * @return 꺼낸 객체, 비어 있으면 null
	 */
	public Object pop() {
		synchronized(mutex) {
			Object obj = null;
			// An empty queue yields null. Null elements can be stored, so null does not prove the
			// queue was empty.
			try {
				obj = queue.getFirst();
		        queue.removeFirst();
			} catch (NoSuchElementException e) {
				
			}
	        return obj;
		}
	}
	
	/**
	 * 리스트의 지정한 위치에 저장된 객체를 꺼내어 제거한다.
	 * @param index : 꺼낼 위치
	 * @return 꺼낸 객체
	 */
	public Object pop(int index) {
		synchronized(mutex) {
			Object obj = null;
			try {
				// An index outside 0..size-1 throws IndexOutOfBoundsException to the caller.
				obj = queue.get(index);
		        queue.remove(index);
			} catch (NoSuchElementException e) {
				
			}
	        return obj;
		}
	}
	
	/**
	 * 리스트의 처음 위치에 저장된 객체를 가져온다.
	 * @return 처음 위치의 객체
	 */
	public Object getFirst() {
		synchronized(mutex) {
			// Unlike pop(), this throws NoSuchElementException when the queue is empty.
			return queue.getFirst();
		}		
	}

	/**
	 * 리스트에 저장된 객채의 수를 가져온다.
	 * @return 리스트에 저장된 객채의 수
	 */
	public int getLength() {
		synchronized(mutex) {
			return queue.size();
		}		
	}
	
	/**
	 * 리스트에 저장된 객체가 있는 지 확인한다.
	 * @return 비어 있으면 true
	 */
	public boolean isEmpty() {
		synchronized(mutex) {
			return queue.isEmpty();
		}		
    }
	
	/**
	 * 리스트에 저장된 객체를 모두 제거한다.
	 */
	public void clear() {
		synchronized(mutex) {
			queue.clear();
		}
	}
	
	/**
	 * 리스트를 복사한다.
	 */
    @Override
    @SuppressWarnings("unchecked")
	public JQueue clone() {
    	JQueue q = new JQueue();
		// This is a shallow copy: both queues share the element objects, but each has its own list
		// and mutex.
		q.queue = (LinkedList<Object>) queue.clone();
		return q;
	} 
}
