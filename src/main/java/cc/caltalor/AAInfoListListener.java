package cc.caltalor;

import java.util.ArrayList;

public interface AAInfoListListener {

    /**
     * Receives the loaded ad list as a raw ArrayList, with a type value.
     */
    public void getAdInfoListSuccess(final ArrayList adInfos,
                                     final int type);

    public void getAdInfoListFailed();

}
