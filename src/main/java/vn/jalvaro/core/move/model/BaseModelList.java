/*
 * Keeps BaseModel items in a map keyed by id and tells subclasses about changes through onChanged.
 * Each eventX hook only calls onChanged, so a subclass can override one hook or onChanged for all
 * of them; the WithoutEvent methods skip the hooks. Most methods lock on the list object, while
 * the synchronized wrapper also locks the map itself. The map starts as a TreeMap that iterates in
 * key order. A sort swaps in a LinkedHashMap that holds comparator order, and new keys put
 * afterwards go to its end.
 */
package vn.jalvaro.core.move.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import vn.briveren.ott.AppLog;
import vn.jalvaro.core.move.constants.Constants;
import vn.jalvaro.core.move.utilities.StringUtils;

public abstract class BaseModelList<T extends BaseModel> {

	private Map<String, T> map = Collections.synchronizedMap(new TreeMap<String, T>());

	public BaseModelList() {
		map = Collections.synchronizedMap(new TreeMap<String, T>());
	}

	/**
	 * Returns how many keys were new: 5 stored plus 3 incoming, one already present, gives 7 - 5 =
	 * 2. A null map returns Constants.DEFAULT_INT. Keys are taken from listNew as given.
	 */
	public int insertOrUpdateWithoutEvent(Map<String, T> listNew) {
		synchronized (this) {
			if (listNew != null) {
				int previousSize = mapSize();
				this.map.putAll(listNew);
				return mapSize() - previousSize;
			} else
				return Constants.DEFAULT_INT;
		}
	}

	//TODO put list next of last message 
	@SuppressWarnings("unchecked")
	public <H extends BaseSort> int insertOrUpdateWithSort(Map<String, T> listNew, H sorter) {
		// Up to 10 items (DEFAULT_NUMBER_ITEM / 5) are stored under their own getId(), ignoring
		// the map keys; larger maps keep their given keys. The sort then re-keys everything by
		// getId, and the growth is measured after that rebuild.
		synchronized (this) {
			if (listNew != null) {
				int previousSize = mapSize();
				if (listNew.size() <= Constants.DEFAULT_NUMBER_ITEM/5) {
					for (Map.Entry<String, T> entry : listNew.entrySet()) {
						@SuppressWarnings("unused")
						String key = entry.getKey();
						T value = entry.getValue();

						map.put(value.getId(), value);
					}
				} else {
					this.map.putAll(listNew);
				}

				sortByType(sorter);

				return mapSize() - previousSize;
			} else {
				return Constants.DEFAULT_INT;
			}
		}
	}

	protected void eventInsertOrUpdate(String key, T value) {
		onChanged();
	}

	/**
	 * Stores the value under its own id and returns what the map now holds there; null changes
	 * nothing.
	 */
	public T insertOrUpdateWithoutEvent(T value) {
		synchronized (this) {
			if (value != null) {
				map.put(value.getId(), value);
				return map.get(value.getId());
			} else
				return null;
		}
	}

	protected <H extends BaseSort> T addWithSort(T value, H sorter) {
		if (value == null)
			return null;

		return addWithSort(value.getId(), value, sorter);
	}

	/**
	 * Any notification comes only from the sort's eventSort, and only when sorter is non-null.
	 */
	private <H extends BaseSort> T addWithSort(String key, T value, H sorter) {
		synchronized (this) {
			if (StringUtils.isEmpty(key) || value == null) {
				return null;

			} else {
				map.put(key, value);

				sortByType(sorter);

				return map.get(key);
			}
		}
	}

	public T add(T value) {
		return add(value.getId(), value);
	}

	/**
	 * Fires eventInsertOrUpdate whether the key was new or replaced.
	 */
	private T add(String key, T value) {
		synchronized (this) {
			if (StringUtils.isEmpty(key) || value == null) {
				return null;

			} else {
				map.put(key, value);

				eventInsertOrUpdate(key, value);

				return map.get(key);
			}
		}
	}

	protected void eventRemove(String key, T value, T removedItem) {
		onChanged();
	}

	/**
	 * Fires eventRemove even when the key was absent, passing the caller's value and a null
	 * removed item.
	 */
	public T remove(String key, T value) {
		synchronized (this) {
			if (StringUtils.isEmpty(key)) {
				return null;

			} else {
				T valueRemove = map.remove(key);

				eventRemove(key, value, valueRemove);

				return valueRemove;
			}
		}
	}

	public T remove(String key) {
		synchronized (this) {
			if (StringUtils.isEmpty(key)) {
				return null;

			} else {
				// Reading before removing gives eventRemove the same item as both value and
				// removedItem.
				T value = map.get(key);
				T valueRemove = map.remove(key);

				eventRemove(key, value, valueRemove);

				return valueRemove;
			}
		}
	}

	protected void eventRemoveAll() {
		onChanged();
	}

	public int removeAll() {
		synchronized (this) {

			map.clear();

			eventRemoveAll();

			// Read after eventRemoveAll, so this is zero unless onChanged adds items back.
			return this.mapSize();
		}
	}

	public void eventUpdateMap(Map<String, T> listTemp) {
		onChanged();
	}

	public int updateMap(Map<String, T> listTemp) {
		synchronized (this) {
			if (listTemp != null) {
				int previousSize = mapSize();
				for (Map.Entry<String, T> entry : listTemp.entrySet()) {
					String key = entry.getKey();
					@SuppressWarnings("unchecked")
					T value = entry.getValue();

					map.put(key, value);
				}

				// The hook receives the whole internal map, not just listTemp; the return value is
				// growth, as in insertOrUpdateWithoutEvent.
				eventUpdateMap(map);

				return mapSize() - previousSize;
			} else
				return Constants.DEFAULT_INT;
		}
	}

	public void eventUpdate(String key, T value) {
		onChanged();
	}

	/**
	 * oldValue is ignored; value is stored under oldkey.
	 */
	public void update(String oldkey, T oldValue, T value) {
		update(oldkey, value);
	}

	public T update(String key, T value) {
		synchronized (this) {
			if (StringUtils.isEmpty(key)) {
				return null;

			} else {
				// Removing first means that after a sort the LinkedHashMap moves this key to the
				// end instead of keeping its sorted place; in the initial TreeMap its position is
				// unchanged.
				map.remove(key);
				map.put(key, value);

				eventUpdate(key, value);

				return map.get(key);
			}
		}
	}

	public T update(String oldkey, String newKey) {
		synchronized (this) {
			if (StringUtils.isEmpty(oldkey) || StringUtils.isEmpty(newKey)) {
				return null;

			} else {
				// If oldkey is absent, remove returns null and null is stored under newKey.
				T oldValue = map.remove(oldkey);
				map.put(newKey, oldValue);

				eventUpdate(newKey, oldValue);

				return map.get(newKey);
			}
		}
	}

	public T update(String oldkey, String newKey, T value) {
		synchronized (this) {

			if (StringUtils.isEmpty(oldkey) || StringUtils.isEmpty(newKey)) {
				return null;

			} else {
				map.remove(oldkey);
				map.put(newKey, value);

				eventUpdate(newKey, value);

				return map.get(newKey);
			}
		}
	}

	public void eventSort() {
		onChanged();
	}

	public int mapSize() {
		return map.size();
	}

	protected abstract void onChanged();

	/**
	 * Copies all values into an array on every call, so lookups cost O(n); the position follows
	 * the current iteration order.
	 */
	@SuppressWarnings("unchecked")
	public T get(int index) {
		synchronized (this) {
			if (index >= 0 && index < mapSize()) {

				return (T) map.values().toArray()[index];

			} else {

				return null;
			}
		}
	}

	public T get(String key) {
		synchronized (this) {
			if (StringUtils.isEmpty(key)) {
				return null;
			} else {
				return map.get(key);
			}
		}
	}

	/**
	 * Returns the live values view, not a copy; Collections.synchronizedMap requires callers to
	 * hold the map's lock while iterating it.
	 */
	public Collection<T> getValueCollection() {
		synchronized (this) {
			return map.values();
		}
	}

	public void eventClear() {
		onChanged();
	}

	public void clearData() {
		synchronized (this) {
			map.clear();
			eventClear();
		}
	}

	/**
	 * Returns the current map object itself, without locking.
	 */
	public Map<String, T> get() {
		return map;
	}

	/**
	 * Sort data
	 */
	@SuppressWarnings({ "hiding", "unchecked" })
	public <H extends BaseSort> void  sortByType(H sorter) {
		// A null sorter leaves the map unchanged and fires no event.
		synchronized (this) {
			synchronized (this) {
				if (sorter != null) {

					ArrayList<T> tempList = new ArrayList<T>();//TODO sort list
					try {
						tempList.addAll(this.getValueCollection());//TODO ConcurrentModificationException
					} catch (ConcurrentModificationException e) {
						e.printStackTrace();
					}
					
					try {
						Collections.sort(tempList, sorter);
					} catch (IllegalArgumentException e) {
						AppLog.tagApp().detailError(e.toString());
						
					}

					// The rebuild keys every item by getId(), so items stored under another key
					// are re-keyed, and items sharing an id collapse to the last one in sorted
					// order.
					Map<String, T> mapSorted = new LinkedHashMap<String, T>();
					for (int i = 0; i < tempList.size(); i++) {
						T contactSorted = tempList.get(i);
						mapSorted.put(contactSorted.getId(), contactSorted);
					}

					// Clearing before the swap empties the old map for anyone still holding a
					// reference from get().
					this.map.clear();
					this.map = Collections.synchronizedMap(mapSorted);

					eventSort();
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public <H extends BaseSort> void sortByTypeWithoutEvent(H sorter){
		// Same rebuild as sortByType, but without eventSort or exception handling; a
		// contract-breaking comparator throws out of sort before the map is cleared.
		synchronized (this) {
			if (sorter!=null) {
				
				ArrayList<T> tempList = new ArrayList<T>();
				tempList.addAll(this.getValueCollection());
				
				Collections.sort(tempList, sorter);
				this.map.clear();

				Map<String, T> mapSorted = new LinkedHashMap<String, T>();
				for(int i=0; i < tempList.size(); i++){
					T contactSorted = tempList.get(i);
					mapSorted.put(contactSorted.getId(), contactSorted);
				}

				this.map = Collections.synchronizedMap(mapSorted);
			}
		}
	}
}
