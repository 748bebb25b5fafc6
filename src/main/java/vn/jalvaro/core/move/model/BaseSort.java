/*
 * Comparator over BaseModel subclasses; BaseModelList's sort methods pass it to Collections.sort.
 */
package vn.jalvaro.core.move.model;

import java.util.Comparator;

public abstract class BaseSort<T extends BaseModel> implements Comparator<T> {

}
