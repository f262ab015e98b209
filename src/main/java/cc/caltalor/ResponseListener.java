/*
 * Callback for a finished load: data, loaded flag, next offset and message.
 */
package cc.caltalor;

interface ResponseListener {

	public void onResponseFinished(Object data, boolean loaded,int start,String message);

}
