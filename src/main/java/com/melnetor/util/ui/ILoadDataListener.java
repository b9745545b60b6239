/*
 * Callback interface for a finished data load that receives an action code and the result.
 */
package com.melnetor.util.ui;

public interface ILoadDataListener {
	public void loadDataComplete(int action, Object result);

}
