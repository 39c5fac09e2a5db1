/*
 * Lets a callback read the stored result as a given type. A single value comes back only if it is
 * an instance of the class, otherwise null; a list is filtered down to its matching items, and the
 * result is empty when there is no list.
 */
package com.bralaza.transferframwork.net.http;

import com.bralaza.transferframwork.net.base.BaseResponseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The response that HttpRequestTask hands to the request's callback.
 */
public class HttpResponseItem extends BaseResponseItem {

	@Override
	public <T> T getResultItem(Class<T> cls) {
		return cls.isInstance(resultData) ? cls.cast(resultData) : null;
	}

	@Override
	public <T> List<T> getResultArray(Class<T> cls) {
		List<T> list = new ArrayList<T>();
		if (resultData instanceof List) {
			for (Object item : (List<?>) resultData) {
				if (cls.isInstance(item)) {
					list.add(cls.cast(item));
				}
			}
		}
		return list;
	}
}
