package com.synotra.asipro;

/**
 * Interface that fragments must implement, which exposes the tag id of the
 * fragment.
 */
public interface Tagged {

	/**
	 * @return the tag id
	 */
	public int getTagId();

}
