/*
 * Shows the attached view's network-error dialog when the SDK reports no network; when no view is
 * set, checkNetwork does nothing.
 */
package offerwall;

import net.youmi.overseas.android.YoumiOffersWallSdk;
import net.youmi.overseas.android.utils.NetworkTypeEnum;

import app.offers.util.NetworkUtils;

public class NetErrorChecker<V extends NetErrorView>{

    public V view;

    public void checkNetwork(){
        if(NetworkUtils.getNetworkType(YoumiOffersWallSdk.getInstance()) == NetworkTypeEnum.NO_NETWORK &&
                this.hasView()){
            view.showNetErrDialog();
        }
    }

    public boolean hasView(){
        return view != null;
    }
}
