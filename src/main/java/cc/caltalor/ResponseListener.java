package cc.caltalor;

interface ResponseListener {

	public void onResponseFinished(Object data, boolean is,int start,String path);

}
