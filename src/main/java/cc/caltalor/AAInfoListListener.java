package cc.caltalor;

import java.util.ArrayList;

public interface AAInfoListListener {

    /**
     * Receives the loaded ad list as a raw ArrayList, with the start of the next page.
     */
    public void getAdInfoListSuccess(final ArrayList adInfos,
                                     final int start);

    public void getAdInfoListFailed();

}
